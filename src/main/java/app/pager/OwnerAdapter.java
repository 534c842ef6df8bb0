/*
 * Builds one list row per CustomerInfo owner, showing first name, national number and ownership
 * share as text. A CircleChart splits the share against the rest of 100. Rows are inflated once
 * and reused, with every field set again on each call.
 */
package app.pager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valdelix.activities.AccountActivity;
import com.valdelix.components.CircleChart;
import com.eshqabad.mobilebank.R;

import app.model.CustomerInfo;

import java.util.List;

public class OwnerAdapter extends ArrayAdapter<CustomerInfo> {
	
	private Context context;
	private List<CustomerInfo> owners;

	public OwnerAdapter(Context context, List<CustomerInfo> objects) {
		super(context, 0, objects);
		this.context = context;
		owners = objects;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if(view == null){
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.list_item_owner_layout, parent, false);
		}
		CustomerInfo item = owners.get(position);

		CircleChart chart = view.findViewById(R.id.shareChart);
		int[] colors = {context.getResources().getColor(R.color.turquoise),
				context.getResources().getColor(R.color.lipstick)};

		// The two slices always add up to 100; a share of 30 gives {30, 70} in turquoise and
		// lipstick.
		int[] values = {item.getShare(), 100 - item.getShare()};
		chart.setValues(values)
				.setColors(colors)
				.resetAnimation((AccountActivity)context);

		TextView name = view.findViewById(R.id.lblOwnerName);
		name.setText(item.getFirstName());

		TextView nationalCode = view.findViewById(R.id.lblNationalCode);
		nationalCode.setText(item.getNationalNo());

		TextView shareText = view.findViewById(R.id.lblShare);
		// Passing the '%' character through %c avoids escaping it in the format string; a share of
		// 25 prints "25%".
		shareText.setText(String.format("%d%c", item.getShare(), '%'));
		
		return view;
	}

	@Override
	public int getCount() {
		// Counts from owners, the same list handed to super, so both views of the data agree.
		return owners.size();
	}
}
