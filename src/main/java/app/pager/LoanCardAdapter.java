/*
 * Shows loans as cards in a RecyclerView with amounts, type, a status color and, for group loans,
 * a sub-level count. Card taps are reported with a caller-set list type and the bound position.
 * Each bound card gets a click listener that routes through notifyItemClick. It also gets a touch
 * listener that flattens the card while pressed and restores its elevation on release or cancel.
 * That elevation is kept in one static field shared by every card and every adapter instance. The
 * listener and list type are both read when a tap arrives, not when a card is bound.
 */
package app.pager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.valdelix.views.AccStatusIndicator;
import com.eshqabad.mobilebank.R;

import app.common.ReceiptUtils;
import app.model.LoanInfo;

import java.util.List;

public class LoanCardAdapter extends RecyclerView.Adapter<LoanCardAdapter.LoanCardViewHolder> {
	
	private List<LoanInfo> loans;
	/**
	 * Passed back unchanged in every click callback so one listener can tell several lists apart;
	 * null until setListType is called.
	 */
	private String listType;
	private Context context;
	/**
	 * Static, so there is one value for all holders and instances: ACTION_DOWN writes it, and
	 * ACTION_UP and ACTION_CANCEL read it back.
	 */
	private static float savedElevation;
	OnLoanClickListener listener;
	
	public LoanCardAdapter(List<LoanInfo> items, Context context){
		this.loans = items;
		this.context = context;
	}

	public class LoanCardViewHolder extends RecyclerView.ViewHolder{

		public CardView cardView;
		public TextView loanNo;
		public TextView loanType;
		public TextView loanAmount;
		public TextView remainAmount;

		public TextView installmentAmount;
		public TextView subLevel;
		public LinearLayout subLevelLayout;

		public AccStatusIndicator statusIndicator;
		/**
		 * The layout's own elevation, captured once at creation so binding can restore it after a
		 * paid-off card was drawn flat.
		 */
		public float elevation;

		public LoanCardViewHolder(View v) {
			super(v);			
			cardView = v.findViewById(R.id.card_view);
			elevation = cardView.getCardElevation();
			loanNo = v.findViewById(R.id.lblLoanNo);
			loanAmount = v.findViewById(R.id.lblLoanAmount);
			remainAmount = v.findViewById(R.id.lblLoanRemain);
			loanType = v.findViewById(R.id.lblLoanType);
			installmentAmount = v.findViewById(R.id.lbl_loan_ins_amount);
			statusIndicator = v.findViewById(R.id.acc_status_indicator);
			subLevel = v.findViewById(R.id.lblLoanSubLevel);
			subLevelLayout = v.findViewById(R.id.layoutLoanSubLevel);

		}
		
	}
	
	@Override
	public LoanCardViewHolder onCreateViewHolder(ViewGroup container, int viewType) {
		View view = LayoutInflater.from(container.getContext())
		            .inflate(R.layout.card_loan_layout, container, false);
		return new LoanCardViewHolder(view);
	}
	
	public interface OnLoanClickListener{
		void onLoanClick(String listType, int position);
	}
	
	private void notifyItemClick(int position, View v){
		if(listener != null)
			listener.onLoanClick(listType, position);
	}
	
	/**
	 * Always returns true, so the touch listener consumes the event; forwarding it to
	 * cardView.onTouchEvent is what still lets the click listener fire.
	 */
	static private boolean onLoanTouch(LoanCardViewHolder holder, View v, MotionEvent event){
		switch (event.getAction()){
		case MotionEvent.ACTION_DOWN:
			savedElevation = holder.cardView.getCardElevation();
			holder.cardView.setCardElevation(0);
			break;
		case MotionEvent.ACTION_CANCEL:
			holder.cardView.setCardElevation(savedElevation);
			break;
		case MotionEvent.ACTION_UP:
			holder.cardView.setCardElevation(savedElevation);
			break;
		// Keeps the card flat while the finger slides over it.
		case MotionEvent.ACTION_MOVE:
			holder.cardView.setCardElevation(0);
			break;
		}
		holder.cardView.onTouchEvent(event);
		return true;
	}

	@Override
	public void onBindViewHolder(LoanCardViewHolder holder, int position) {
		LoanInfo item = loans.get(position);
		// A card whose remaining balance is zero is drawn flat; any other card is reset to
		// holder.elevation because a recycled holder may come from a flat card. For example,
		// remain 0 gives elevation 0, while remain 1500 restores the original. On release, a flat
		// card returns to the 0 it had when pressed.
		if(item.getRemain() == 0)
			holder.cardView.setCardElevation(0);
		else
			holder.cardView.setCardElevation(holder.elevation);
		holder.loanNo.setText(item.getFormattedLoanNo());
		holder.loanAmount.setText(ReceiptUtils.formatRial(item.getLoanAmount(), false));
		holder.remainAmount.setText(ReceiptUtils.formatRial(item.getRemain(), false));
		holder.installmentAmount.setText(ReceiptUtils.formatRial(item.getInsAmount(), false));
		holder.loanType.setText(item.getLoanTypeName());
		// Gray when the loan has an adjusted date, turquoise otherwise.
		holder.statusIndicator.setColor(item.hasAdjustDate() ? R.color.gray : R.color.turquoise);
		if(item.isGroupLoan()){
			holder.subLevelLayout.setVisibility(View.VISIBLE);
			holder.subLevel.setText(ReceiptUtils.formatRial(item.getSubLevelCount(), false));
		}else{
			// INVISIBLE rather than GONE keeps the sub-level row's space. Resetting the text to a
			// formatted zero stops a recycled holder from showing an earlier count.
			holder.subLevelLayout.setVisibility(View.INVISIBLE);
			holder.subLevel.setText(ReceiptUtils.formatRial(0, false));
		}

		holder.cardView.setOnClickListener((v) -> {
			// The position passed to the listener is the one captured when this card was bound.
			notifyItemClick(position, v);
		});
		holder.cardView.setOnTouchListener((v, event) -> {
			return onLoanTouch(holder, v, event);
		});
	}
	
	/**
	 * Returns this so the call can be chained after the constructor.
	 */
	public LoanCardAdapter setListener(OnLoanClickListener listener) {
		this.listener = listener;
		return this;
	}
	
	@Override
	public int getItemCount() {
		return loans.size();
	}
	
	public void setListType(String listType){this.listType = listType;}
}
