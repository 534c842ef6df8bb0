/*
 * Shows a loan's payment schedule in a RecyclerView that mixes date header rows with payment
 * cards. getItemViewType returns each ScheduleItem's item type. onCreateViewHolder picks a layout
 * from that type, and onBindViewHolder casts both the item and the holder to match: type 1 is a
 * LoanItem card, and other values are read as DateItem headers. Creation and binding agree for
 * types 0 and 1. Cards are colored by delay days, start collapsed on each bind and expand on tap,
 * and a share button turns the shown fields, the owner name and the loan number into a receipt.
 */
package app.pager;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.eshqabad.mobilebank.R;
import com.github.aakira.expandablelayout.ExpandableRelativeLayout;

import app.client.AnimationHelper;

import app.model.DateItem;
import app.model.DelayedLoan;
import app.model.LoanItem;
import app.model.ScheduleItem;

import app.common.Pair;
import app.common.ReceiptUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LoanStatementAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	
	private List<ScheduleItem> items;
	private Context context;
	/**
	 * Supplies the rotate-in animation played on the share button when a card expands.
	 */
	private AnimationHelper helper;
	private String ownerName;
	private String loanNumber;
	
	public LoanStatementAdapter(List<ScheduleItem> items, String loanNumber, String ownerName, Context context) {
		this.items = items;
		this.context = context;
		this.helper = new AnimationHelper(context);
		this.loanNumber = loanNumber;
		this.ownerName = ownerName;
	}

	public class LoanStatementViewHolder extends RecyclerView.ViewHolder{

		public CardView cardView;
		public TextView transactionTitle;
		public TextView amount;
		public TextView time;
		public TextView date;
		public TextView time2;

		public TextView transactionType;
		public TextView sanadNo;
		public TextView delayDays;
		public TextView remain;
		public TextView comment;

		public ImageButton shareButton;
		public ExpandableRelativeLayout expandableLayout;

		public LoanStatementViewHolder(View v) {
			super(v);
			cardView = v.findViewById(R.id.card_view);
			expandableLayout = v.findViewById(R.id.expandableLayout);
			amount = v.findViewById(R.id.lblAmount);
			transactionTitle = v.findViewById(R.id.lblTransactionTitle);
			time = v.findViewById(R.id.lblTime);
			date = v.findViewById(R.id.lblDate);
			time2 = v.findViewById(R.id.lblTime2);
			remain = v.findViewById(R.id.lblRemain);

			delayDays = v.findViewById(R.id.lblDelayDays);
			sanadNo = v.findViewById(R.id.lblSanadNo);
			transactionType = v.findViewById(R.id.lblTransactionType);
			comment = v.findViewById(R.id.lblComment);
			shareButton = v.findViewById(R.id.btnShare);
			// Starts hidden; collapsing a card through its click listener hides the button again.
			shareButton.setVisibility(View.INVISIBLE);
		}
	}

	public class DateHeaderViewHolder extends RecyclerView.ViewHolder{

		TextView dateText;

		public DateHeaderViewHolder(View v) {
			super(v);
			dateText = v.findViewById(R.id.lblDate);
		}
	}

	/**
	 * A positive delay gives peach; zero or a negative delay (on time or early) gives turquoise.
	 * For example, delay 3 is peach and delay 0 is turquoise.
	 */
	private void setAmountColor(TextView amount, int delay){
		amount.setTextColor(context.getResources().getColor((delay > 0) ? R.color.peach : R.color.turquoise));
	}

	/**
	 * Same rule as the amount color: lightRed for a positive delay, lightGreen otherwise.
	 */
	private void setCardColor(CardView view, int delay){
		view.setCardBackgroundColor((delay > 0) ? context.getResources().getColor(R.color.lightRed)
				: context.getResources().getColor(R.color.lightGreen));
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		ScheduleItem scheduleItem = items.get(position);
		if(scheduleItem.getItemType() == 1){
			// Relies on a type-1 item being a LoanItem and the holder being a
			// LoanStatementViewHolder; otherwise the casts throw ClassCastException.
			DelayedLoan item = ((LoanItem)scheduleItem).getDelayedPayment();
			LoanStatementViewHolder loanHolder = (LoanStatementViewHolder) holder;
			// A recycled holder may have been left expanded, so every bind starts collapsed.
			loanHolder.expandableLayout.collapse();

			setCardColor(loanHolder.cardView, item.getDelayDays());
			// Shows debit plus credit as one amount; for example, debit 0 and credit 500000 shows
			// 500000.
			loanHolder.amount.setText(
					ReceiptUtils.formatRial(
							(item.getDebit() + item.getCredit()), true));

			setAmountColor(loanHolder.amount, item.getDelayDays());
			loanHolder.transactionTitle.setText(item.getTypeLabel());
			setIconDrawable(loanHolder.transactionTitle, item.getDelayDays());

			loanHolder.date.setText(ReceiptUtils.formatPersianDate(item.getTransDate()));
			loanHolder.time.setText(ReceiptUtils.formatTimeOfDay(item.getTransDate(), true));
			// Both time labels get the same formatted time.
			loanHolder.time2.setText(ReceiptUtils.formatTimeOfDay(item.getTransDate(), true));
			loanHolder.transactionType.setText(item.getActionTitle());
			loanHolder.remain.setText(String.format("%s%s",
					ReceiptUtils.formatRial(item.getRemain(), false),
					context.getResources().getString(R.string.rial)));

			// A positive delay shows the day count itself, zero shows the on-time string and a
			// negative delay shows the early-payment string. For example, 4 gives "4" and -2 gives
			// the early-pay text.
			String dayCount = (item.getDelayDays() > 0) ? String.valueOf(item.getDelayDays()) :
					(item.getDelayDays() == 0) ? context.getString(R.string.loan_on_time) : context.getString(R.string.loan_early_pay);

			loanHolder.delayDays.setText(dayCount);
			loanHolder.sanadNo.setText(String.valueOf(item.getSanadNo()));
			// Removes every occurrence of the text "null", not only a whole-null value; getComment
			// itself must not return null.
			loanHolder.comment.setText(item.getComment().replace("null", ""));

			// Listeners are replaced on every bind, so each one captures only this item and
			// holder.
			loanHolder.cardView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(loanHolder.expandableLayout.isExpanded()){
						loanHolder.expandableLayout.collapse();
						loanHolder.shareButton.clearAnimation();
						loanHolder.shareButton.setVisibility(View.INVISIBLE);
					}else{
						loanHolder.expandableLayout.expand();
						loanHolder.shareButton.startAnimation(helper.getRotateInAnim());
					}
				}
			});

			loanHolder.shareButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The receipt is built from the texts on screen, so it carries the same
					// formatting the card shows.
					Pair<String, String> header = new Pair<>(loanHolder.amount.getText().toString(), item.getTypeLabel());
					// Capacity 7 matches the seven rows added below.
					List<Pair<String, String>> bodyItems = new ArrayList<>(7);
					bodyItems.add(new Pair<>(ownerName, "نام صاحب وام"));
					bodyItems.add(new Pair<>(loanNumber, "شماره وام"));
					bodyItems.add(new Pair<>(loanHolder.date.getText().toString(), context.getString(R.string.date)));
					bodyItems.add(new Pair<>(loanHolder.sanadNo.getText().toString(), context.getString(R.string.sanadNo)));
					bodyItems.add(new Pair<>(loanHolder.delayDays.getText().toString(), context.getString(R.string.loan_delay_days)));
					bodyItems.add(new Pair<>(loanHolder.transactionType.getText().toString(), context.getString(R.string.transaction_type)));
					bodyItems.add(new Pair<>(loanHolder.comment.getText().toString(), context.getString(R.string.comment)));

					// Both calls cast context to Activity, so the adapter must be built with an
					// Activity context.
					View view = ReceiptUtils.inflateReceiptView((Activity)context,header, bodyItems);
					ReceiptUtils.showShareDialogWithSize((Activity)context, view, header, bodyItems, "loan_reciept");
				}
			});

		}else{
			Date date = ((DateItem)scheduleItem).getDate();
			DateHeaderViewHolder dateHolder = (DateHeaderViewHolder) holder;
			// The header shows the Persian day name followed by the formatted date.
			String headerText = String.format("%s %s", ReceiptUtils.getPersianDayName(date), ReceiptUtils.formatPersianDate(date));
			dateHolder.dateText.setText(headerText);
		}
	}

	private void setIconDrawable(TextView title, int delay){
		title.setCompoundDrawablesWithIntrinsicBounds(null, null, (delay > 0) ?
				context.getResources().getDrawable(R.drawable.ic_take)
				: context.getResources().getDrawable(R.drawable.ic_settle), null);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup container, int viewType) {
		// Only viewType 0 gets the header layout; every other value, including 1, gets a loan
		// card.
		if(viewType == 0){
			View view = LayoutInflater.from(container.getContext())
					.inflate(R.layout.card_statement_group_header_layout, container, false);
			return new DateHeaderViewHolder(view);
		}else{
			View view = LayoutInflater.from(container.getContext())
					.inflate(R.layout.card_statement_loan_layout, container, false);
			return new LoanStatementViewHolder(view);
		}
	}
	
	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public int getItemViewType(int position) {
		ScheduleItem item = items.get(position);
		// This value decides both the layout chosen in onCreateViewHolder and the branch taken in
		// onBindViewHolder.
		return item.getItemType();
	}

}
