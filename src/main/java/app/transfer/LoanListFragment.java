/*
 * Shows the client's loans in two RecyclerViews, split by remaining balance into normal loans and
 * loans with nothing remaining, which are listed as adjusted in a collapsible section. Loading
 * goes through onRefresh, which starts a LoanListTask for the session client. onLoansLoaded splits
 * the result, and populateLists builds the adapters once both the views and the lists exist. A
 * normal loan click opens LoanActivity and an adjusted loan click shows its transactions in a
 * dialog. The listener is told to reset before each successful reload.
 */
package app.transfer;

import android.content.Intent;
import android.os.Bundle;
import android.transition.ChangeBounds;
import android.transition.TransitionManager;
import android.transition.TransitionSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valdelix.activities.LoanActivity;
import com.valdelix.fragment.BasicDialogFragment;
import com.eshqabad.mobilebank.R;

import app.pager.LoanCardAdapter;
import app.client.ApiTasks;
import app.client.ToastMessages;
import app.common.AppSession;
import app.model.ApiResult;
import app.model.LoanInfo;
import app.model.PersonInfo;
import app.pager.PageRefreshable;

import java.util.ArrayList;
import java.util.List;

public class LoanListFragment extends Fragment implements ApiTasks.LoanListListener
        , LoanCardAdapter.OnLoanClickListener, SwipeRefreshLayout.OnRefreshListener, PageRefreshable {

    public final static String TAG = LoanListFragment.class.getSimpleName();


    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView normalLoansView;
    private RecyclerView adjustedLoansView;
    private Button expandButton;
    private LinearLayout adjustedLayout;
    /**
     * Whether the adjusted section is open. Each press of expandButton flips it after changing the
     * height.
     */
    private boolean expanded = false;
    /**
     * Height used when the adjusted section is open: twice the height the layout file gives it.
     */
    private int collapsedHeight = 0;
    private List<LoanInfo> normalLoans;
    private List<LoanInfo> adjustedLoans;

    /**
     * Must be set through setListener before a successful load, because onLoansLoaded calls it
     * without a null check.
     */
    LoanListListener listener;

    /**
     * Starts a load when the fragment is constructed. swipeRefresh is still null then, so only the
     * task starts, and nothing happens if the session has no client.
     */
    public LoanListFragment() {
        fetchLoans();

    }

    private void bindViews(View view) {
        normalLoansView = view.findViewById(R.id.recycleListView);
        adjustedLoansView = view.findViewById(R.id.recyclerAdjustedLoan);
        expandButton = view.findViewById(R.id.btnExpand);
        adjustedLayout = view.findViewById(R.id.group1);
        swipeRefresh = view.findViewById(R.id.swipeRefreshLayout);

        // Must be read before the next line zeroes the height. For example, a declared height of
        // 150 px gives collapsedHeight 300 px; reading it afterwards would give 0.
        collapsedHeight = adjustedLayout.getLayoutParams().height * 2;

        adjustedLayout.getLayoutParams().height = 0;

        expandButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (expanded) {
                    // The transition starts before the height changes, so ChangeBounds animates
                    // the change over 1000 ms. Closing sets the height to 1, not 0.
                    TransitionManager.beginDelayedTransition(adjustedLayout, new TransitionSet().addTransition(new ChangeBounds()).setDuration(1000L));
                    adjustedLayout.getLayoutParams().height = 1;
                    expandButton.setText(getString(R.string.loan_see_adjusted));
                    expandButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, getResources().getDrawable(R.drawable.ic_arrow_down));
                } else {
                    TransitionManager.beginDelayedTransition(adjustedLayout, new TransitionSet().addTransition(new ChangeBounds()).setDuration(1000L));
                    adjustedLayout.getLayoutParams().height = collapsedHeight;
                    expandButton.setText(getString(R.string.loan_close_adjusted));
                    expandButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_arrow_up), null, null);

                }
                expanded = !expanded;
            }
        });
        swipeRefresh.setOnRefreshListener(this);
        // The spinner stays on until onLoansLoaded turns it off.
        swipeRefresh.setRefreshing(true);

    }

    /**
     * Does nothing until the views are bound and both lists are loaded. Both onStart and
     * onLoansLoaded call it, so whichever comes last fills the views. The expand button is made
     * INVISIBLE, keeping its space, when there are no adjusted loans.
     */
    private void populateLists() {
        if (normalLoansView == null || normalLoans == null || adjustedLoans == null)
            return;

        expandButton.setVisibility(adjustedLoans.size() == 0 ? View.INVISIBLE : View.VISIBLE);

        LoanCardAdapter normalLoanAdapter = new LoanCardAdapter(normalLoans, getContext());
        normalLoanAdapter.setListener(this);
        normalLoanAdapter.setListType("normal");

        LoanCardAdapter adjustedLoanAdapter = new LoanCardAdapter(adjustedLoans, getContext());
        adjustedLoanAdapter.setListener(this);
        adjustedLoanAdapter.setListType("adjusted");

        normalLoansView.setAdapter(normalLoanAdapter);
        adjustedLoansView.setAdapter(adjustedLoanAdapter);

        normalLoansView.setLayoutManager(new LinearLayoutManager(getContext()));
        adjustedLoansView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));

    }

    @Override
    public void onLoanClick(String type, int position) {
        if (type.equals("normal")) {
            Intent intent = new Intent(getContext(), LoanActivity.class);
            intent.putExtra("loan_no", normalLoans.get(position).getLoanNo());
            intent.putExtra("loan_owner", normalLoans.get(position).getOwner());
            startActivity(intent);
        } else if (type.equals("adjusted")) {
                // A second dialog is not opened while one with this tag is already in the child
                // manager.
                if (getChildFragmentManager().findFragmentByTag(LoanTransactionsFragment.TAG) != null) {
                    return;
                }
                BasicDialogFragment dialogFragment = new BasicDialogFragment();
                Fragment fragment = new LoanTransactionsFragment();
                Bundle args = new Bundle();
                Bundle b = new Bundle();
                args.putString("dialog_title", getString(R.string.service_loan_transactions));
                b.putString("loan_no", adjustedLoans.get(position).getLoanNo());
                b.putString("loan_owner", adjustedLoans.get(position).getOwner());
                dialogFragment.setArguments(args);
                dialogFragment.setContentFragment(fragment);
                fragment.setArguments(b);
                dialogFragment.show(getChildFragmentManager(), LoanTransactionsFragment.TAG);
            }

        }

    @Override
    public void onRefresh() {
        PersonInfo personInfo = AppSession.getClient();
        if (personInfo == null) return;

        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(true);
        }
        (new ApiTasks.LoanListTask(this, personInfo.getClientId())).execute();
    }

    @Override
    public void onLoansLoaded(ApiResult apiResult, List<LoanInfo> loans) {
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
        }

        if(apiResult.isSuccess()) {
            listener.onListReset();
            adjustedLoans = new ArrayList<>();
            normalLoans = new ArrayList<>();
            // loans with nothing remaining are listed as adjusted
            for (LoanInfo loan: loans) {
                if(loan.getRemain() == 0){
                    adjustedLoans.add(loan);
                }
                else{
                    normalLoans.add(loan);
                }
            }
            populateLists();
        }
        else{
            if(getContext() != null && (apiResult.getUserMessage() == null || !apiResult.getUserMessage().contains("خالی"))) {
                ToastMessages.showResponse(getContext(), apiResult);
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Starts another load each time the view is created, so reopened views get fresh data.
        fetchLoans();
        View rootView = inflater.inflate(R.layout.fragment_loan_list, container, false);
        bindViews(rootView);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Fills the views when the data arrived before the view was ready.
        populateLists();
    }

    @Override
    public void onEvent(String intentAction) {
        if ("action_refresh".equals(intentAction)) {
            onRefresh();
        }
    }

    private void fetchLoans() {
        onRefresh();
    }

    public void setListener(LoanListListener listener) {
        this.listener = listener;
    }

    /**
     * Told just before the lists are replaced by a successful load.
     */
    public interface LoanListListener {
        void onListReset();
    }
}
