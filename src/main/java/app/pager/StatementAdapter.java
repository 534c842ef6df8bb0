/*
 * Shows an account statement as a RecyclerView of ScheduleItem rows, and each item's getItemType
 * picks its view. Type 0 is a day header backed by a DateItem, type 1 a transaction card backed by
 * a LoanItem, and any other value an empty-list placeholder. A transaction card is colored and
 * given an icon from its type code and pending flag, and its labels are filled from the
 * Transaction. Tapping a card expands it to show details and a share button. Sharing reads the
 * text already bound in the card's labels, adds the session client's name and the account number,
 * and builds a receipt and share dialog through ReceiptUtils.
 */
package app.pager;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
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
import app.common.AppSession;
import app.common.Pair;
import app.common.ReceiptUtils;
import app.model.DateItem;
import app.model.LoanItem;
import app.model.ScheduleItem;
import app.model.Transaction;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class StatementAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holder for the placeholder row; this adapter looks up emptyText but never sets its text.
     */
    public class EmptyViewHolder extends RecyclerView.ViewHolder {
        TextView emptyText;

        public EmptyViewHolder(View itemView) {
            super(itemView);
            emptyText = itemView.findViewById(R.id.lblemptyList);
        }
    }

    public class StatementViewHolder extends RecyclerView.ViewHolder {

        CardView card;
        ExpandableRelativeLayout expandableLayout;
        TextView amountText;
        TextView serialNoText;
        TextView sanadNoText;
        TextView transactionText;
        TextView timeText;
        TextView dateText;
        TextView time2Text;
        TextView remainText;
        TextView environmentText;
        TextView transactionTypeText;
        TextView commentText;
        public ImageButton shareButton;

        StatementViewHolder(View itemView) {
            super(itemView);

            card = itemView.findViewById(R.id.card_view);
            expandableLayout = itemView.findViewById(R.id.expandableLayout);
            amountText = itemView.findViewById(R.id.lblAmount);
            serialNoText = itemView.findViewById(R.id.lblSerialNo);
            sanadNoText = itemView.findViewById(R.id.lblSanadNo);
            transactionText = itemView.findViewById(R.id.lblTransactionTitle);
            timeText = itemView.findViewById(R.id.lblTime);
            dateText = itemView.findViewById(R.id.lblDate);
            time2Text = itemView.findViewById(R.id.lblTime2);
            remainText = itemView.findViewById(R.id.lblRemain);
            environmentText = itemView.findViewById(R.id.lblEnvironment);
            transactionTypeText = itemView.findViewById(R.id.lblTransactionType);
            commentText = itemView.findViewById(R.id.lblComment);
            shareButton = itemView.findViewById(R.id.btnShare);
            // The share button starts hidden; binding and collapsing set it back to INVISIBLE.
            shareButton.setVisibility(View.INVISIBLE);
        }
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView headerText;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            // The header layout reuses the lblDate id for its single label.
            headerText = itemView.findViewById(R.id.lblDate);
        }
    }

    private List<ScheduleItem> items;
    private Context context;
    /**
     * Supplies the rotate-in animation played on the share button when a card expands.
     */
    private AnimationHelper animationFactory;
    /**
     * The account number printed on every shared receipt.
     */
    private String accountNo;

    public StatementAdapter(List<ScheduleItem> items, Context ctx, String accountNo) {
        this.items = items;
        context = ctx;
        animationFactory = new AnimationHelper(ctx);
        this.accountNo = accountNo;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 0: date header, 1: transaction card, otherwise: empty placeholder
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_statement_group_header_layout, parent, false);
            return new HeaderViewHolder(view);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_statement_layout, parent, false);
            return new StatementViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_empty_statement, parent, false);
            return new EmptyViewHolder(view);
        }
    }

    private void shareReceipt(StatementViewHolder holder, Transaction transaction, View view) {
        // The receipt title pairs the amount, as already formatted on the card, with the
        // transaction's type label.
        Pair<String, String> transactionTitle = new Pair<>(holder.amountText.getText().toString(), transaction.getTypeLabel());

        // Each pair is (value, caption), in the order the receipt shows them. The first two
        // captions are fixed literals and the rest come from string resources.
        List<Pair<String, String>> list = new ArrayList<>(8);
        list.add(new Pair<>(AppSession.getClient().getFullName(), "نام صاحب حساب"));
        list.add(new Pair<>(accountNo, "شماره حساب"));
        list.add(new Pair<>(holder.dateText.getText().toString(), context.getString(R.string.date)));
        list.add(new Pair<>(holder.timeText.getText().toString(), context.getString(R.string.time)));
        list.add(new Pair<>(holder.serialNoText.getText().toString(), context.getString(R.string.serialNo)));
        list.add(new Pair<>(holder.sanadNoText.getText().toString(), context.getString(R.string.sanadNo)));
        list.add(new Pair<>(holder.environmentText.getText().toString(), context.getString(R.string.environment)));
        list.add(new Pair<>(holder.transactionTypeText.getText().toString(), context.getString(R.string.transaction_type)));
        list.add(new Pair<>(holder.commentText.getText().toString(), context.getString(R.string.comment)));

        // Both calls cast context to Activity, so sharing throws ClassCastException if the adapter
        // was built with a non-Activity context.
        View receiptView = ReceiptUtils.inflateReceiptView((Activity) context, transactionTitle, list);
        ReceiptUtils.showShareDialogWithSize((Activity) context, receiptView, transactionTitle, list, "account_reciept");
    }

    /**
     * Types 0 and 1 use the same two colors in opposite roles. Type 0 is light green when pending
     * and light red otherwise; type 1 is the reverse. Type 2 is light orange, and any other code
     * keeps milky. For example, a settled type 1 transaction gets light green.
     */
    private void applyCardColor(CardView card, int transactionType, boolean isPending) {
        int cardColor = context.getResources().getColor(R.color.milky);
        switch (transactionType) {
            case 0:
                if (isPending) {
                    cardColor = context.getResources().getColor(R.color.lightGreen);
                } else {
                    cardColor = context.getResources().getColor(R.color.lightRed);
                }
                break;
            case 1:
                if (isPending) {
                    cardColor = context.getResources().getColor(R.color.lightRed);
                } else {
                    cardColor = context.getResources().getColor(R.color.lightGreen);
                }
                break;
            case 2:
                cardColor = context.getResources().getColor(R.color.lightOrange);
                break;
        }
        card.setCardBackgroundColor(cardColor);
    }

    /**
     * Follows the same split as the card color. ic_settle goes to pending type 0 and settled type
     * 1, ic_take to the other two cases, and ic_transfer to type 2. Any other code leaves drawable
     * null, which clears the icon.
     */
    private void applyIcon(TextView textView, int transactionType, boolean isPending) {
        Drawable drawable = null;
        switch (transactionType) {
            case 0:
                if (isPending) {
                    drawable = context.getResources().getDrawable(R.drawable.ic_settle);
                } else {
                    drawable = context.getResources().getDrawable(R.drawable.ic_take);
                }
                break;
            case 1:
                if (isPending) {
                    drawable = context.getResources().getDrawable(R.drawable.ic_take);
                } else {
                    drawable = context.getResources().getDrawable(R.drawable.ic_settle);
                }
                break;
            case 2:
                drawable = context.getResources().getDrawable(R.drawable.ic_transfer);
                break;
        }
        // Only the right-hand slot gets the icon; passing null for the other three clears them.
        textView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
    }

    /**
     * Text colors pair with card colors: turquoise where the card is light green, peach where it
     * is light red, orange for type 2 and milky for any other code.
     */
    private void applyTextColor(TextView textView, int transactionType, boolean isPending) {
        int textColor = context.getResources().getColor(R.color.milky);
        switch (transactionType) {
            case 0:
                if (isPending) {
                    textColor = context.getResources().getColor(R.color.turquoise);
                } else {
                    textColor = context.getResources().getColor(R.color.peach);
                }
                break;
            case 1:
                if (isPending) {
                    textColor = context.getResources().getColor(R.color.peach);
                } else {
                    textColor = context.getResources().getColor(R.color.turquoise);
                }
                break;
            case 2:
                textColor = context.getResources().getColor(R.color.orange);
                break;
        }
        textView.setTextColor(textColor);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // getItemViewType read the same item, so each item's type matches the holder created for
        // its row.
        ScheduleItem item = items.get(position);

        int type = item.getItemType();
        if (type == 1) {
            // These casts assume that a type 1 item is a LoanItem and that its holder came from
            // the type 1 branch of onCreateViewHolder.
            final Transaction transaction = ((LoanItem) item).getLoan();
            final StatementViewHolder viewHolder = (StatementViewHolder) holder;
            // Every bind resets the card to collapsed, with the time shown and the share button
            // hidden, because a recycled holder may still be expanded from an earlier row.
            viewHolder.expandableLayout.collapse();
            viewHolder.timeText.setVisibility(View.VISIBLE);
            viewHolder.shareButton.clearAnimation();
            viewHolder.shareButton.setVisibility(View.INVISIBLE);
            applyCardColor(viewHolder.card, transaction.getTypeCode(), transaction.isPending());

            // The amount is debit plus credit. For example, debit 0 and credit 50000 show 50000,
            // formatted by formatRial with true as its second argument.
            viewHolder.amountText.setText(ReceiptUtils.formatRial(transaction.getDebit() + transaction.getCredit(), true));
            applyTextColor(viewHolder.amountText, transaction.getTypeCode(), transaction.isPending());
            // A serial number equal to "0", compared ignoring case, is replaced by a fixed literal
            // label.
            viewHolder.serialNoText.setText(transaction.getSerialNo().equalsIgnoreCase("0") ? "تراکنش داخلی" : transaction.getSerialNo());
            viewHolder.sanadNoText.setText(String.valueOf(transaction.getSanadNo()));
            viewHolder.transactionText.setText(transaction.getTypeLabel());
            applyIcon(viewHolder.transactionText, transaction.getTypeCode(), transaction.isPending());
            viewHolder.dateText.setText(ReceiptUtils.formatPersianDate(transaction.getTransDate()));
            // timeText and time2Text get the same time; timeText is hidden while the card is
            // expanded.
            viewHolder.timeText.setText(ReceiptUtils.formatTimeOfDay(transaction.getTransDate(), true));
            viewHolder.time2Text.setText(ReceiptUtils.formatTimeOfDay(transaction.getTransDate(), true));
            viewHolder.transactionTypeText.setText(transaction.getActionTitle());
            // The remaining balance is formatted with false as formatRial's second argument,
            // unlike the amount above.
            viewHolder.remainText.setText(ReceiptUtils.formatRial(transaction.getRemain(), false));
            viewHolder.environmentText.setText(transaction.getMediaTitle());
            viewHolder.commentText.setText(transaction.getComment());
            viewHolder.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping toggles the card. Collapsing restores the time and hides the share
                    // button again; expanding hides the time and plays the rotate-in animation on
                    // the share button.
                    if (viewHolder.expandableLayout.isExpanded()) {
                        viewHolder.expandableLayout.collapse();
                        viewHolder.timeText.setVisibility(View.VISIBLE);
                        viewHolder.shareButton.clearAnimation();
                        viewHolder.shareButton.setVisibility(View.INVISIBLE);
                    } else {
                        viewHolder.expandableLayout.expand();
                        viewHolder.timeText.setVisibility(View.INVISIBLE);
                        viewHolder.shareButton.startAnimation(animationFactory.getRotateInAnim());
                    }
                }
            });
            // The share listener is set on every bind because it captures this bind's transaction,
            // and a recycled holder would otherwise share an earlier row.
            viewHolder.shareButton.setOnClickListener(view -> shareReceipt(viewHolder, transaction, view));
        } else if (type == 0) {
            // Header rows show the day name, then a space, then the formatted date.
            Date date = ((DateItem) item).getDate();
            ((HeaderViewHolder) holder).headerText.setText(ReceiptUtils.getPersianDayName(date) + " " + ReceiptUtils.formatPersianDate(date));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The item's own type drives onCreateViewHolder, so any value other than 0 or 1 gets the
        // placeholder, which onBindViewHolder leaves unchanged.
        return items.get(position).getItemType();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
