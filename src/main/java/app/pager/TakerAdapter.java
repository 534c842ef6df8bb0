/*
 * Shows CustomerInfo entries in an AdapterView, one row each with the first name and national
 * number. The row count is taken straight from the list passed in, so changes to that list appear
 * once the view refreshes.
 */
package app.pager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.eshqabad.mobilebank.R;

import app.model.CustomerInfo;

import java.util.List;

public class TakerAdapter extends ArrayAdapter<CustomerInfo> {

    private Context context;
    private List<CustomerInfo> takers;

    public TakerAdapter(Context ctx, List<CustomerInfo> takers) {
        super(ctx, 0, takers);
        context = ctx;
        this.takers = takers;
    }

    @Override
    public int getCount() {
        return takers.size();
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        // A row is inflated only when no recycled view is passed in. Both labels are set on every
        // call, so a reused row shows the current entry.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_item_taker_layout, parent, false);
        }

        // The entry is read from the list held here, the same object that was passed to the
        // superclass.
        CustomerInfo taker = takers.get(position);

        TextView lblName = convertView.findViewById(R.id.lblName);
        lblName.setText(taker.getFirstName());

        TextView lblCode = convertView.findViewById(R.id.lblNationalCode);
        lblCode.setText(taker.getNationalNo());

        return convertView;
    }
}
