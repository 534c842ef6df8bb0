/*
 * Draws one circle per ViewPager page, coloured by whether it is the selected page. Radius, gap,
 * colours, count and selection live in the ChartConfig held by IndicatorController: the
 * constructor fills it from XML attributes, setViewPager adds count and selection, and onMeasure
 * and onDraw read it. On a page change the new position is stored and the controller's
 * AnimationManager runs; onIndicatorUpdated redraws when the controller reports an update.
 */
package com.selrovan;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.eshqabad.mobilebank.R;

import app.settings.ChartConfig;
import app.settings.Orientation;

/**
 * Dots for a ViewPager's pages; the selected page's dot is highlighted and follows the swipes.
 */
public class PageIndicatorView extends View implements ViewPager.OnPageChangeListener, IndicatorController.Listener {
    private final IndicatorController controller = new IndicatorController(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;

    public PageIndicatorView(Context context) {
        this(context, null);
    }

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PageIndicatorView);
        ChartConfig data = controller.getIndicatorData();
        // Defaults when attributes are absent: opaque white for the selected dot, white at alpha
        // 0x33 (about 20%) for the others, a 6dp radius and an 8dp gap converted with the screen
        // density.
        data.setSelectedColor(a.getColor(R.styleable.PageIndicatorView_piv_selectedColor, 0xffffffff));
        data.setUnselectedColor(a.getColor(R.styleable.PageIndicatorView_piv_unselectedColor, 0x33ffffff));
        data.setRadius(a.getDimensionPixelSize(R.styleable.PageIndicatorView_piv_radius, (int) (6 * density)));
        data.setPadding(a.getDimensionPixelSize(R.styleable.PageIndicatorView_piv_padding, (int) (8 * density)));
        // The TypedArray must be recycled after reading.
        a.recycle();
        data.setOrientation(Orientation.HORIZONTAL);
    }

    public void setViewPager(ViewPager pager) {
        // Detaching from the previous pager keeps this view from receiving two pagers' events; a
        // null pager only detaches.
        if (viewPager != null)
            viewPager.removeOnPageChangeListener(this);
        viewPager = pager;
        if (pager == null)
            return;
        pager.addOnPageChangeListener(this);
        ChartConfig data = controller.getIndicatorData();
        // The page count is read only here, so it changes only when setViewPager is called again.
        data.setCount(pager.getAdapter() == null ? 0 : pager.getAdapter().getCount());
        data.setSelectedPosition(pager.getCurrentItem());
        // With zero or one page the dots are hidden, and INVISIBLE keeps their space in the
        // layout.
        setVisibility(data.getCount() > 1 ? VISIBLE : INVISIBLE);
        // The measured size depends on the count, so a new layout pass is needed as well as a
        // redraw.
        requestLayout();
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        controller.getIndicatorData().setSelectedPosition(position);
        controller.getAnimationManager().basic();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onIndicatorUpdated() {
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ChartConfig data = controller.getIndicatorData();
        int count = data.getCount();
        // For 3 dots with radius 6 and gap 8, the length is 3·12 + 2·8 = 52 and the thickness 12,
        // before padding and resolveSize against the parent's spec.
        int length = count * 2 * data.getRadius() + Math.max(0, count - 1) * data.getPadding();
        int thickness = 2 * data.getRadius();
        boolean vertical = data.getOrientation() == Orientation.VERTICAL;
        setMeasuredDimension(resolveSize((vertical ? thickness : length) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize((vertical ? length : thickness) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        ChartConfig data = controller.getIndicatorData();
        int radius = data.getRadius();
        for (int i = 0; i < data.getCount(); i++) {
            paint.setColor(i == data.getSelectedPosition() ? data.getSelectedColor() : data.getUnselectedColor());
            // The centre of dot i along the row: with radius 6 and gap 8, dot 2 sits at 6 + 2·20 =
            // 46.
            int along = radius + i * (2 * radius + data.getPadding());
            if (data.getOrientation() == Orientation.VERTICAL)
                canvas.drawCircle(getPaddingLeft() + radius, getPaddingTop() + along, radius, paint);
            else
                canvas.drawCircle(getPaddingLeft() + along, getPaddingTop() + radius, radius, paint);
        }
    }
}
