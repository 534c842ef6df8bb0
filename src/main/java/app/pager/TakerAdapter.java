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

    public TakerAdapter(Context ctx, List<CustomerInfo> loans) {
        super(ctx, 0, loans);
        context = ctx;
        takers = loans;
    }

    @Override
    public int getCount() {
        return takers.size();
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_item_taker_layout, parent, false);
        }

        CustomerInfo taker = takers.get(position);

        int primaryColor = context.getResources().getColor(R.color.turquoise);
        int secondaryColor = context.getResources().getColor(R.color.lipstick);

        TextView lblName = (TextView) convertView.findViewById(R.id.lblName);
        lblName.setText(taker.getFirstName());

        TextView lblCode = (TextView) convertView.findViewById(R.id.lblNationalCode);
        lblCode.setText(taker.getNationalNo());

        return convertView;
    }
}
