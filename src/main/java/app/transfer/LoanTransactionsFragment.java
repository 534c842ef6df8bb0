/*
 * Shows a loan's delayed payments grouped by date, newest date first, in a RecyclerView. The loan
 * number and owner come from the arguments, and every onStart starts a new history request. The
 * listener callbacks open and close a waiting dialog around that request. A successful result is
 * flattened into a list of date headers, each followed by its payments, and handed to
 * LoanStatementAdapter.
 */
package app.transfer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eshqabad.mobilebank.R;

import app.client.ApiTasks;
import app.client.ToastMessages;
import app.client.WaitingDialogHelper;
import app.model.ApiResult;
import app.model.DateItem;
import app.model.DelayedLoan;
import app.model.LoanItem;
import app.model.ScheduleItem;
import app.pager.LoanStatementAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

public class LoanTransactionsFragment extends Fragment implements ApiTasks.LoanHistoryListener {

    public static final String TAG = LoanTransactionsFragment.class.getSimpleName();
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView transactionList;
    private String loanNo;
    private String loanOwner;
    /**
     * Rebuilt from scratch on each successful load and must exist before buildTransactionItems
     * adds to it.
     */
    private List<ScheduleItem> transactionItems;

    /**
     * The TreeMap keeps its dates in ascending order, so the keys are walked from last to first.
     * With dates d1 before d2, the list becomes the d2 header, the d2 payments, the d1 header and
     * then the d1 payments.
     */
    private void buildTransactionItems(TreeMap<Date, List<DelayedLoan>> delayedHistory) {
        Date[] dateKeyArray = delayedHistory.keySet().toArray(new Date[0]);

        DateItem item;
        // Objects stored chronological, but need to show objects from newest to oldest for user ease.
        for (int index = dateKeyArray.length - 1; index >= 0; index--) {
            item = new DateItem();
            item.setDate(dateKeyArray[index]);
            transactionItems.add(item);

            LoanItem loanItem;
            for (DelayedLoan singleItem : delayedHistory.get(dateKeyArray[index])) {
                loanItem = new LoanItem();
                loanItem.setDelayedPayment(singleItem);
                transactionItems.add(loanItem);
            }
        }
    }

    private void readArguments() {
        Bundle data = getArguments();
        if (data != null) {
            loanNo = data.getString("loan_no");
            // Defaults to null when the arguments carry no owner. It is passed on to the adapter
            // unchanged.
            loanOwner = data.getString("loan_owner", null);
        }
        layoutManager = new LinearLayoutManager(getContext());
    }

    @Override
    public void onLoanHistoryLoaded(ApiResult result, TreeMap<Date, List<DelayedLoan>> delayedHistory) {
        // The waiting dialog opened in onLoanHistoryLoading is closed whether the request
        // succeeded or failed.
        WaitingDialogHelper.dismissWaitingDialog(getActivity());

        if (result.isSuccess()) {
            // The capacity is the number of dates, which is only a starting size, since each date
            // also adds one item per payment.
            transactionItems = new ArrayList<>(delayedHistory.size());
            buildTransactionItems(delayedHistory);
            LoanStatementAdapter adapter = new LoanStatementAdapter(transactionItems, loanNo, loanOwner, getContext());
            transactionList.setAdapter(adapter);
            transactionList.setLayoutManager(layoutManager);
        } else {
            ToastMessages.showResponse(getContext(), result);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        readArguments();
        View v = inflater.inflate(R.layout.fragment_loan_transactions, container, false);
        initViews(v);
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();

        // A new task is created every time, because an AsyncTask cannot be executed twice. This
        // means the history is fetched again on every start.
        ApiTasks.LoanHistoryTask task = new ApiTasks.LoanHistoryTask(this, loanNo);
        task.execute();
    }

    private void initViews(View v) {
        transactionList = v.findViewById(R.id.transactionList);
    }

    @Override
    public void onLoanHistoryLoading() {
        WaitingDialogHelper.showWaitingDialog(getActivity(), "در حال دریافت اطلاعات صورتحساب وام...", 0);
    }

}
