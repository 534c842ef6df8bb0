/*
 * Shows an account's transaction statement in a list. readArguments turns the fragment arguments
 * into one transaction request, either by date range or by count, and onStart runs that request.
 * The listener callbacks open and close a waiting dialog and fill the RecyclerView. Loaded
 * transactions arrive grouped by date and are flattened into one list: each date header row is
 * followed by that date's transaction rows, which StatementAdapter renders. The task is handed to
 * ApiTasks.cancelTask when the fragment detaches.
 */
package app.transfer;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eshqabad.mobilebank.R;

import app.client.ApiTasks;
import app.client.ToastMessages;
import app.client.WaitingDialogHelper;
import app.model.ApiResult;
import app.model.DateItem;
import app.model.LoanItem;
import app.model.ScheduleItem;
import app.model.Transaction;
import app.pager.StatementAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

public class AccountStatementFragment extends Fragment implements ApiTasks.AccountTransactionsListener {

    public static final String TAG = AccountStatementFragment.class.getSimpleName();

    private boolean isByDate;
    private String fromDate;
    private String toDate;
    private int transactionCount;
    private String accountNo;


    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private StatementAdapter adapter;
    /**
     * Flat row list given to the adapter. It is rebuilt on each successful load, so it stays null
     * until the first one.
     */
    private List<ScheduleItem> items;

    private ApiTasks.AccountTransactionsTask statementTask;

    /**
     * Walks the date keys from last to first, and since TreeMap keys ascend by Date, the latest
     * day comes first. For keys D1 < D2 it adds header D2, then D2's transactions, then header D1,
     * then D1's transactions. Each day's transactions keep their list order, and items must
     * already exist.
     */
    private void addItemsByDate(TreeMap<Date, List<Transaction>> itemsByDate) {
        Date[] keys = itemsByDate.keySet().toArray(new Date[0]);
        for (int i = keys.length - 1; i >= 0; i--) {
            DateItem item = new DateItem();
            item.setDate(keys[i]);
            items.add(item);

            for (Transaction t :
                    itemsByDate.get(keys[i])) {
                LoanItem loanItem = new LoanItem();
                loanItem.setLoan(t);
                items.add(loanItem);
            }
        }
    }

    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            isByDate = args.getBoolean("is_by_date");
            accountNo = args.getString("account_no");
            if (isByDate) {
                fromDate = args.getString("from_date");
                toDate = args.getString("to_date");
            } else {
                // A missing count falls back to 30. With no arguments at all, isByDate stays false
                // and the count keeps its field default of 0.
                transactionCount = args.getInt("transaction_count", 30);
            }
        }
        // Each call builds a fresh task in the PENDING state, so a recreated view gets a request
        // that can run again.
        layoutManager = new LinearLayoutManager(getContext());
        if (isByDate)
            statementTask = new ApiTasks.AccountTransactionsTask(this,
                    accountNo, fromDate, toDate);
        else
            statementTask = new ApiTasks.AccountTransactionsTask(this, accountNo, transactionCount);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        readArguments();
        View view = inflater.inflate(R.layout.fragment_account_statement_list, container, false);
        findViews(view);
        return view;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        ApiTasks.cancelTask(statementTask);
    }

    @Override
    public void onStart() {
        super.onStart();
        // An AsyncTask can execute only once, so it starts only while still pending. A later
        // onStart on the same view does not request the statement again.
        if (statementTask.getStatus() == AsyncTask.Status.PENDING)
            statementTask.execute();
    }

    @Override
    public void onTransactionsLoaded(ApiResult response, TreeMap<Date, List<Transaction>> itemsByDate) {
        // The dialog opened in onTransactionsLoading is closed whatever the outcome.
        WaitingDialogHelper.dismissWaitingDialog(getActivity());
        if (response.isSuccess()) {
            if (itemsByDate.size() > 0) {
                items = new ArrayList<>(itemsByDate.size());
                addItemsByDate(itemsByDate);
            } else {
                items = new ArrayList<>(1);
                // Placeholder row shown when there are no transactions
                ScheduleItem emptyItem = new ScheduleItem() {
                    @Override
                    public int getItemType() {
                        return 2;
                    }
                };
                items.add(emptyItem);
            }
            adapter = new StatementAdapter(items, getContext(), accountNo);
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(layoutManager);
        } else {
            // On failure no adapter is set, and the list keeps whatever it showed before.
            ToastMessages.showResponse(getContext(), response);
        }

    }

    private void findViews(View view) {
        recyclerView = view.findViewById(R.id.statementlist);
    }


    @Override
    public void onTransactionsLoading() {
        WaitingDialogHelper.showWaitingDialog(getActivity(), "در حال دریافت صورتحساب...", 0);
    }
}
