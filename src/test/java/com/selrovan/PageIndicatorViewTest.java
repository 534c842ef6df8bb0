/*
 * Checks PageIndicatorView against a real ViewPager inside a Robolectric activity. It should draw
 * one dot per page, paint the selected page's dot opaque white and the others faint, follow page
 * changes, and hide itself when there is a single page. The dots are read by recording circle
 * draws, not by inspecting the view's fields.
 */
package com.selrovan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PageIndicatorViewTest {

    /**
     * Each page is a bare View that is added to the container and returned as its own key, so
     * isViewFromObject can compare by identity.
     */
    private static PagerAdapter pages(final int count) {
        return new PagerAdapter() {
            @Override
            public int getCount() {
                return count;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        };
    }

    /** The colours of the dots, left to right. */
    private static List<Integer> dots(View view) {
        final List<Integer> colours = new ArrayList<>();
        // This relies on the indicator drawing each dot with drawCircle; the paint colour of every
        // call is kept in call order.
        view.draw(new Canvas() {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                colours.add(paint.getColor());
            }
        });
        return colours;
    }

    @Test
    public void dotsFollowTheSelectedPage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout layout = new LinearLayout(activity);
        ViewPager pager = new ViewPager(activity);
        pager.setAdapter(pages(3));
        PageIndicatorView indicator = new PageIndicatorView(activity);
        // The fixed 300 by 300 size gives the pager room to lay out its pages.
        layout.addView(pager, new LinearLayout.LayoutParams(300, 300));
        layout.addView(indicator);
        activity.setContentView(layout);

        indicator.setViewPager(pager);
        // Binding the same pager twice must still give three dots, not six.
        indicator.setViewPager(pager);
        assertEquals(View.VISIBLE, indicator.getVisibility());
        assertEquals(3, dots(indicator).size());
        assertEquals(0xffffffff, (int) dots(indicator).get(0));

        pager.setCurrentItem(2);
        // Idling the main looper delivers the page change, so the next draw reflects page 2.
        shadowOf(Looper.getMainLooper()).idle();
        List<Integer> dots = dots(indicator);
        assertEquals(0xffffffff, (int) dots.get(2));
        // 0x33ffffff is white at alpha 0x33, which is 51 of 255, or about 20 percent.
        assertEquals(0x33ffffff, (int) dots.get(0));

        ViewPager single = new ViewPager(activity);
        single.setAdapter(pages(1));
        indicator.setViewPager(single);
        assertEquals(View.INVISIBLE, indicator.getVisibility());
    }
}
