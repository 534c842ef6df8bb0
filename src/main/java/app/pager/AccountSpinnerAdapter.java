/*
 * Binds the given account list to two row layouts: getView shows the formatted number for the
 * closed spinner, and getDropDownView adds the balance and a status indicator. Both reuse a row
 * that is passed in and inflate one only when none is given.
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
import app.model.Account;

import java.util.List;

/** The user's accounts in a spinner: the number when closed; number, balance and the selected mark when open. */
public class AccountSpinnerAdapter extends ArrayAdapter<Account> {

	/**
	 * The same list handed to ArrayAdapter, so positions here match the adapter's.
	 */
	private List<Account> accounts;
	Context context;

	public AccountSpinnerAdapter(Context context, List<Account> objects) {
		super(context, 0, objects);
		this.context = context;
		accounts = objects;
	}

	@Override
	public View getDropDownView(int position, View view, ViewGroup parent) {
		if(view == null)
			view = LayoutInflater.from(context).inflate(R.layout.list_item_account, parent, false);
		Account item = accounts.get(position);

		((TextView) view.findViewById(R.id.lbl_account_no)).setText(item.getFormattedAccNo());
		((TextView) view.findViewById(R.id.lbl_account_debit)).setText(ReceiptUtils.formatRial(item.getDebit(), true));
		AccStatusIndicator indicator = view.findViewById(R.id.acc_status_indicator);
		// The indicator shows only when the account's note is exactly "selected"; INVISIBLE rather
		// than GONE keeps its space, so rows keep the same layout.
		indicator.setVisibility("selected".equals(item.getNote()) ? View.VISIBLE : View.INVISIBLE);
		return view;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if(view == null)
			view = LayoutInflater.from(context).inflate(R.layout.list_item_simple, parent, false);
		((TextView) view.findViewById(R.id.text1)).setText(accounts.get(position).getFormattedAccNo());
		return view;
	}
}
