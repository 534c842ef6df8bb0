/*
 * Adapts a loan list to a Spinner. The closed spinner shows only the formatted loan number, while
 * the drop-down shows the number, the loan amount and a marker. Each method reuses the view it is
 * given and otherwise inflates its own layout, then reads the item by position from the list kept
 * here.
 */
package app.pager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valdelix.views.AccStatusIndicator;
import com.eshqabad.mobilebank.R;

import app.common.ReceiptUtils;
import app.model.LoanInfo;

import java.util.List;

public class LoanSpinnerAdapter extends ArrayAdapter<LoanInfo> {

	private List<LoanInfo> loans;
	Context context;

	public LoanSpinnerAdapter(Context context, List<LoanInfo> objects) {
		// Resource id 0 because both view methods inflate their own layouts, so ArrayAdapter's own
		// view creation is not used.
		super(context, 0, objects);
		this.context = context;
		loans = objects;
	}

	@Override
	public View getDropDownView(int position, View view, ViewGroup parent) {
		if(view == null){
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.list_item_account, parent, false);
		}
		LoanInfo item = loans.get(position);

		TextView accountNoText = view.findViewById(R.id.lbl_account_no);
		TextView debitText = view.findViewById(R.id.lbl_account_debit);
		AccStatusIndicator indicator = view.findViewById(R.id.acc_status_indicator);
		View divider = view.findViewById(R.id.divider);

		accountNoText.setText(item.getFormattedLoanNo());
		debitText.setText(ReceiptUtils.formatRial(item.getLoanAmount(), true));

		// The marker shows only when the note equals "selected"; a null note hides it like any
		// other value.
		if(item.getNote() != null && item.getNote().equals("selected"))
			indicator.setVisibility(View.VISIBLE);
		else
			indicator.setVisibility(View.INVISIBLE);

		return view;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if(view == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.list_item_simple, parent, false);
		}

		LoanInfo item = loans.get(position);
		TextView loanText = view.findViewById(R.id.text1);
		// The closed spinner shows the loan number alone, without the amount or marker.
		loanText.setText(item.getFormattedLoanNo());

		return view;
	}

	@Override
	public int getCount() {
		// Counted from the same list that both view methods index.
		return loans.size();
	}
}
