/*
 * Shows a list of BankAccountInfo records in a RecyclerView, one card per record, with a title and
 * three rows for account, card and sheba numbers. Each row has a value, a fixed label and a copy
 * button. The view holder finds each row by its id and then finds that row's own value, label and
 * button. A button press sends the clicked view and the text that row shows at that moment to the
 * OnCopyListener the caller supplied.
 */
package app.pager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.eshqabad.mobilebank.R;

import app.model.BankAccountInfo;

import java.util.List;

public class GatewayAdapter extends RecyclerView.Adapter<GatewayAdapter.GatewayViewHolder> {

	/**
	 * Stored as passed, not copied, so getItemCount and onBindViewHolder always read the caller's
	 * current list.
	 */
	private List<BankAccountInfo> items;
	Context context;
	/**
	 * Copy clicks call this without a null check, so it must be non-null once a copy button can be
	 * pressed.
	 */
	private OnCopyListener listener;

	public GatewayAdapter(Context context, List<BankAccountInfo> items, OnCopyListener listener){
		this.context = context;
		this.items = items;
		this.listener = listener;
	}

	@Override
	public GatewayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.list_gateway_item, parent, false);
		return new GatewayViewHolder(view);
	}

	@Override
	public void onBindViewHolder(GatewayViewHolder holder, int position) {
		// The position must be within items; for a list of 3 items, positions run 0 to 2.
		BankAccountInfo item = items.get(position);

		holder.titleText.setText("اطلاعات حساب صندوق نزد"+item.getTitle());

		holder.accountValue.setText(item.getAccountNo());
		holder.accountLabel.setText("شماره حساب");
		// Listeners are set again on every bind because holders are recycled. Each click reads the
		// holder's text when it fires, so it copies what the card currently shows, not the value
		// from an earlier bind.
		holder.accountCopyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String copyText = holder.accountValue.getText().toString();
				listener.onCopy(v, copyText);
			}
		});

		holder.cardValue.setText(item.getCardNo());
		holder.cardLabel.setText("شماره کارت");
		holder.cardCopyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String copyText = holder.cardValue.getText().toString();
				listener.onCopy(v, copyText);
			}
		});

		holder.shebaValue.setText(item.getShebaNo());
		holder.shebaLabel.setText("شماره شبا");
		holder.shebaCopyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String copyText = holder.shebaValue.getText().toString();
				listener.onCopy(v, copyText);
			}
		});
	}

	@Override
	public int getItemCount() {
		return items.size();
	}
	
	/**
	 * Non-static inner class, so each holder keeps a reference to its adapter.
	 */
	public class GatewayViewHolder extends RecyclerView.ViewHolder {

		public TextView titleText;
		public LinearLayout accountRow;
		public TextView accountValue;
		public TextView accountLabel;
		public Button accountCopyButton;
		public LinearLayout cardRow;
		public TextView cardValue;
		public TextView cardLabel;
		public Button cardCopyButton;
		public LinearLayout shebaRow;
		public TextView shebaValue;
		public TextView shebaLabel;
		public Button shebaCopyButton;

		public GatewayViewHolder(View v) {
			super(v);
			titleText = v.findViewById(R.id.bankTitle);
			// The three rows reuse the ids value, title and copyBtn, so each lookup is scoped to
			// its row view; a lookup on v would return only the first match.
			accountRow = v.findViewById(R.id.accountNo);
			accountValue = accountRow.findViewById(R.id.value);
			accountLabel = accountRow.findViewById(R.id.title);
			accountCopyButton = accountRow.findViewById(R.id.copyBtn);
			cardRow = v.findViewById(R.id.cardNo);
			cardValue = cardRow.findViewById(R.id.value);
			cardLabel = cardRow.findViewById(R.id.title);
			cardCopyButton = cardRow.findViewById(R.id.copyBtn);
			shebaRow = v.findViewById(R.id.shebaNo);
			shebaValue = shebaRow.findViewById(R.id.value);
			shebaLabel = shebaRow.findViewById(R.id.title);
			shebaCopyButton = shebaRow.findViewById(R.id.copyBtn);
		}
	}

	public interface OnCopyListener{
		void onCopy(View view, String data);
	}
}
