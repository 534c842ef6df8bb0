/*
 * Shows two lists for one account, filled by two loan-account requests: one for owners and one for
 * takers. When the view is created, the account number is read from the fragment arguments and
 * both tasks are built. onResume starts each task, and their shared callback routes the result to
 * the owner or taker list by its flag. Detaching the fragment hands both tasks to ApiTasks for
 * cancelling.
 */
package app.transfer;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.eshqabad.mobilebank.R;

import java.util.List;

import app.client.ApiTasks;
import app.client.ToastMessages;
import app.model.ApiResult;
import app.model.CustomerInfo;
import app.pager.OwnerAdapter;
import app.pager.TakerAdapter;

public class AccountDetailPage2Fragment extends Fragment implements ApiTasks.LoanAccountsListener {

    public static final String TAG = AccountDetailPage2Fragment.class.getSimpleName();
    private String accountNo;
    private ApiTasks.LoanAccountsTask ownerTask;
    private ApiTasks.LoanAccountsTask takerTask;
    private ListView ownerList;
    private ListView takerList;

    private void loadArguments() {
        Bundle data = getArguments();
        if (data != null) {
            accountNo = data.getString("account_no");
            // Both tasks report back to this fragment, and the boolean tells the callback which of
            // the two lists to fill.
            ownerTask = new ApiTasks.LoanAccountsTask(this, accountNo, true/*is owner*/);
            takerTask = new ApiTasks.LoanAccountsTask(this, accountNo, false/*is taker*/);
        }
    }

    private void initViews(View v) {
        ownerList = v.findViewById(R.id.accOwnerList);
        takerList = v.findViewById(R.id.accTakerList);
    }

    /**
     * A fresh adapter is built for each successful result, so a later load replaces the list
     * contents instead of adding to them. A failed result is shown as a toast and leaves both
     * lists as they were.
     */
    @Override
    public void onLoanAccountsLoaded(ApiResult result, List<CustomerInfo> customers, boolean isOwner) {
        if (result.isSuccess()) {
            if (isOwner) {
                ArrayAdapter<CustomerInfo> adapter = new OwnerAdapter(getActivity(), customers);
                ownerList.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            } else {
                ArrayAdapter<CustomerInfo> adapter = new TakerAdapter(getActivity(), customers);
                takerList.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        } else {
            ToastMessages.showResponse(getContext(), result);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        loadArguments();
        View v = inflater.inflate(R.layout.fragment_account_detail_page2, container, false);
        initViews(v);
        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        ApiTasks.cancelTask(ownerTask);
        ApiTasks.cancelTask(takerTask);
    }

    @Override
    public void onResume() {
        super.onResume();

        // An AsyncTask can be executed only once, so the PENDING check stops a second onResume
        // from running a task again and throwing. A task that has already run is not restarted.
        if (ownerTask.getStatus() == AsyncTask.Status.PENDING)
            ownerTask.execute();
        if (takerTask.getStatus() == AsyncTask.Status.PENDING)
            takerTask.execute();
    }

}
