/*
 * Lists (value, title) pairs as title/value rows, and styles the first pair as a centered bold
 * heading that shows only its title. getSecond supplies the title and getFirst the value, the same
 * order StatementAdapter uses when building receipt lists.
 */
package app.pager;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.eshqabad.mobilebank.R;

import app.common.Pair;

import java.util.List;

public class TitleValueAdapter extends ArrayAdapter<Pair<String, String>> {

    private Context context;
    private List<Pair<String, String>> items;

    public TitleValueAdapter(Context context, List<Pair<String, String>> items) {
        super(context, 0, items);
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows instead of throwing.
        int count = 0;
        if (items != null) {
            count = items.size();
        }
        return count;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_item_simple_title_value_layout, parent, false);
        }

        // The pair is read from the list held here, which is the same object passed to the
        // superclass.
        Pair<String, String> pair = items.get(position);

        TextView titleTextView = convertView.findViewById(R.id.lblFieldTitle);
        TextView valueTextView = convertView.findViewById(R.id.lblFieldValue);
        titleTextView.setText(pair.getSecond());
        valueTextView.setText(pair.getFirst());
        // Row 0 is a heading: a larger, bold, centered title with the value hidden. Every other
        // row resets the size, weight, color, gravity and value visibility, because a recycled
        // view may have been the heading.
        if (position == 0) {
            titleTextView.setTextSize(14);
            titleTextView.setTypeface(titleTextView.getTypeface(), Typeface.BOLD);
            titleTextView.setTextColor(context.getResources().getColor(R.color.lajan));
            titleTextView.setGravity(Gravity.CENTER);
            valueTextView.setVisibility(View.GONE);
        } else {
            titleTextView.setTextSize(12);
            titleTextView.setTypeface(Typeface.create(titleTextView.getTypeface(), Typeface.NORMAL));
            titleTextView.setTextColor(context.getResources().getColor(R.color.lajan_light));
            titleTextView.setGravity(Gravity.RIGHT);
            valueTextView.setVisibility(View.VISIBLE);
        }

        return convertView;
    }
}
