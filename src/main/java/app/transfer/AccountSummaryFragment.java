/*
 * Lists the user's accounts as cards, loaded by ScheduleTask when the view is created, when the
 * user pulls to refresh, or when the host sends "action_refresh". A successful load replaces the
 * list, builds a new card adapter over it and tells the listener. A failed load shows the response
 * and keeps what was already shown, and tapping a card opens AccountActivity for that account.
 */
package app.transfer;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.eshqabad.mobilebank.R;
import com.valdelix.activities.AccountActivity;

import java.util.List;

import app.client.ApiTasks;
import app.client.ToastMessages;
import app.common.AppSession;
import app.common.ReceiptUtils;
import app.model.Account;
import app.model.ApiResult;
import app.pager.PageRefreshable;

/** The main screen's accounts page: the user's accounts as cards; a tap opens the account. */
public class AccountSummaryFragment extends Fragment implements ApiTasks.ScheduleListener,
        SwipeRefreshLayout.OnRefreshListener, PageRefreshable {

    public static final String TAG = AccountSummaryFragment.class.getSimpleName();

    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView accountsView;
    private List<Account> accounts;
    /**
     * Optional; it is told after each successful load that the list was reset.
     */
    private AccountSummaryListener listener;

    public interface AccountSummaryListener {
        void onAccountListReset();
    }

    public void setListener(AccountSummaryListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account_summary, container, false);
        swipeRefresh = view.findViewById(R.id.swipeRefreshLayout);
        accountsView = view.findViewById(R.id.recycleListView);
        accountsView.setLayoutManager(new LinearLayoutManager(getContext()));
        swipeRefresh.setOnRefreshListener(this);
        // Starts the first load at once, with the refresh spinner showing.
        onRefresh();
        return view;
    }

    @Override
    public void onRefresh() {
        swipeRefresh.setRefreshing(true);
        new ApiTasks.ScheduleTask(this, AppSession.getClientId()).execute();
    }

    @Override
    public void onEvent(String intentAction) {
        // Other actions are ignored, and so are events that arrive before the view exists.
        if ("action_refresh".equals(intentAction) && swipeRefresh != null)
            onRefresh();
    }

    @Override
    public void onScheduleLoaded(ApiResult response, List<Account> accounts) {
        // Drops a result that arrives when the view was never created.
        if (swipeRefresh == null)
            return;
        swipeRefresh.setRefreshing(false);
        // A failed load leaves the previous list and adapter in place.
        if (!response.isSuccess()) {
            ToastMessages.showResponse(getContext(), response);
            return;
        }
        this.accounts = accounts;
        // A new adapter is made on each success, and it reads the accounts field, which now holds
        // the new list.
        accountsView.setAdapter(new AccountCardAdapter());
        if (listener != null)
            listener.onAccountListReset();
    }

    private void openAccount(Account account) {
        Intent intent = new Intent(getContext(), AccountActivity.class);
        // AccountActivity receives the tapped account under the "account" extra.
        intent.putExtra("account", account);
        startActivity(intent);
    }

    private class AccountCardAdapter extends RecyclerView.Adapter<AccountCardAdapter.CardHolder> {

        @Override
        public CardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CardHolder(LayoutInflater.from(getContext()).inflate(R.layout.card_account_layout, parent, false));
        }

        @Override
        public void onBindViewHolder(CardHolder holder, int position) {
            final Account account = accounts.get(position);
            holder.typeText.setText(account.getAccTypeTitle());
            // The status colour is a resource id, resolved on every bind.
            holder.typeText.setTextColor(getResources().getColor(account.getStatusColor()));
            holder.numberText.setText(account.getFormattedAccNo());
            holder.debitText.setText(ReceiptUtils.formatRial(account.getDebit(), true));
            // Each bind sets a listener for the account at this position, so a recycled card opens
            // the right account.
            holder.itemView.setOnClickListener(v -> openAccount(account));
        }

        @Override
        public int getItemCount() {
            return accounts.size();
        }

        class CardHolder extends RecyclerView.ViewHolder {
            final TextView typeText, numberText, debitText;

            CardHolder(View v) {
                super(v);
                typeText = v.findViewById(R.id.lblAccountType);
                numberText = v.findViewById(R.id.lbl_account_no);
                debitText = v.findViewById(R.id.lbl_account_debit);
            }
        }
    }
}
