/*
 * Chart marker that shows the date and formatted amount for the highlighted point and draws itself
 * centered above it. Points are matched to data by using each entry's x value as an index into the
 * map's dates, which are in ascending order.
 */
package app.common;

import android.content.Context;
import android.widget.TextView;

import com.eshqabad.mobilebank.R;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

import java.util.Date;
import java.util.TreeMap;

public class CustomMarkerView extends MarkerView {

    /**
     * Looked up after the superclass constructor has inflated the layout, so the given layout must
     * contain tvContent.
     */
    private TextView contentView = findViewById(R.id.tvContent);
    private TreeMap<Date, Long> values;
    private Date[] keys;
    public CustomMarkerView(Context context, int layoutResource, TreeMap<Date, Long> values) {
        super(context, layoutResource);
        this.values = values;

        // TreeMap keys come out in ascending date order, so index n is the n-th earliest date.
        keys = values.keySet().toArray(new Date[0]);
    }

    // callbacks everytime the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @Override
    public void refreshContent(Entry e, Highlight highlight) {

        // The entry's x value is truncated to an int index, so chart x values must run from 0 to
        // size minus 1 in date order.
        Date key = keys[(int) e.getX()];
        String date = ReceiptUtils.formatPersianDate(key);

        if (e instanceof CandleEntry) {

            contentView.setText(String.format("%s\n%s", ReceiptUtils.formatRial(values.get(key), true),date));
        } else {

            contentView.setText(String.format("%s\n%s", ReceiptUtils.formatRial(values.get(key), true),date));
        }

        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        // Shifts the marker left by half its width and up by its full height; a 200 by 80 marker
        // is offset by (-100, -80).
        return new MPPointF(-(getWidth() / 2), -getHeight());
    }
}
