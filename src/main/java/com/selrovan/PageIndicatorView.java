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
 * Its data (ChartConfig): precision = count, selectedIndex = selected page, rowCount = radius, columnCount = padding,
 * minValue / maxValue = unselected / selected colour.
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
        data.setMaxValue(a.getColor(R.styleable.PageIndicatorView_piv_selectedColor, 0xffffffff));
        data.setMinValue(a.getColor(R.styleable.PageIndicatorView_piv_unselectedColor, 0x33ffffff));
        data.setRowCount(a.getDimensionPixelSize(R.styleable.PageIndicatorView_piv_radius, (int) (6 * density)));
        data.setColumnCount(a.getDimensionPixelSize(R.styleable.PageIndicatorView_piv_padding, (int) (8 * density)));
        a.recycle();
        data.setOrientation(Orientation.HORIZONTAL);
    }

    public void setViewPager(ViewPager pager) {
        if (viewPager != null)
            viewPager.removeOnPageChangeListener(this);
        viewPager = pager;
        if (pager == null)
            return;
        pager.addOnPageChangeListener(this);
        ChartConfig data = controller.getIndicatorData();
        data.setPrecision(pager.getAdapter() == null ? 0 : pager.getAdapter().getCount());
        data.setSelectedIndex(pager.getCurrentItem());
        setVisibility(data.getPrecision() > 1 ? VISIBLE : INVISIBLE);
        requestLayout();
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        controller.getIndicatorData().setSelectedIndex(position);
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
        int count = data.getPrecision();
        int length = count * 2 * data.getRowCount() + Math.max(0, count - 1) * data.getColumnCount();
        int thickness = 2 * data.getRowCount();
        boolean vertical = data.getOrientation() == Orientation.VERTICAL;
        setMeasuredDimension(resolveSize((vertical ? thickness : length) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize((vertical ? length : thickness) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        ChartConfig data = controller.getIndicatorData();
        int radius = data.getRowCount();
        for (int i = 0; i < data.getPrecision(); i++) {
            paint.setColor(i == data.getSelectedIndex() ? data.getMaxValue() : data.getMinValue());
            int along = radius + i * (2 * radius + data.getColumnCount());
            if (data.getOrientation() == Orientation.VERTICAL)
                canvas.drawCircle(getPaddingLeft() + radius, getPaddingTop() + along, radius, paint);
            else
                canvas.drawCircle(getPaddingLeft() + along, getPaddingTop() + radius, radius, paint);
        }
    }
}
