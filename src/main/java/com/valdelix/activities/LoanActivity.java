/*
 * Shows one loan's details in a swipeable pager and a list of loan services; picking a service
 * opens a dialog that carries the loan number, the owner and the latest installment total. Number
 * and owner come from the launching intent, and onCreate builds two background tasks that onStart
 * runs only while they are still pending. One task fetches the installment summary and the other
 * the loan details; their callbacks store the total and fill the pager and its indicator. When
 * onResultShown is called, a finished detail task is replaced and rerun so the pager is refreshed.
 */
package com.valdelix.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.transfer.ShetabSettleFragment;

import com.valdelix.fragment.BasicDialogFragment;
import com.valdelix.fragment.LoanServiceDialogFragment;
import com.valdelix.fragment.MyBlurDialogFragment;
import com.eshqabad.mobilebank.R;
import com.selrovan.PageIndicatorView;

import app.client.ApiTasks;

import app.model.ApiResult;
import app.model.ServiceMenuItem;
import app.model.LoanInfo;
import app.model.InstallmentSummary;

import app.common.ReceiptUtils;

import app.pager.HelpAdapter;
import app.pager.LoanDetailsPagerAdapter;

import callback.ActivityCallbacks;

import java.util.List;

public class LoanActivity extends BaseActivity implements HelpAdapter.ItemClickListener,
        View.OnClickListener, ApiTasks.LoanInstallmentListener, ApiTasks.LoanDetailListener,
        ActivityCallbacks{

    public static final String TAG = LoanActivity.class.getSimpleName();

    private String loanNo;
    private String loanOwner;
    /**
     * Stays 0 until an installment load succeeds, so a dialog opened earlier receives 0.
     */
    private long loanInsAmount = 0;
    /**
     * Null until the first successful detail load.
     */
    private LoanInfo loanInfo;

    private ViewPager pager;
    private PageIndicatorView pageIndicator;

    /**
     * An AsyncTask runs at most once, so each task field is replaced rather than re-executed when
     * a reload is needed.
     */
    private ApiTasks.LoanInstallmentTask initTask;
    private ApiTasks.LoanDetailTask serviceTask;

    //////////////////////////////////////////////////////////////////////////////////////
    /////////////////////////// Lifecycle //////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loan);

        initData();
        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The PENDING check keeps a later onStart from calling execute a second time, which
        // AsyncTask rejects with an exception.
        if(initTask.getStatus() == AsyncTask.Status.PENDING){
            initTask.execute();
        }

        if(serviceTask.getStatus() == AsyncTask.Status.PENDING){
            serviceTask.execute();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // After execute, a cancelled task is no longer PENDING, so the next onStart does not
        // restart it and the installment total keeps its last value.
        ApiTasks.cancelTask(initTask);
    }


    private void initData(){
        // Both extras are null if the intent lacks them.
        loanNo = getIntent().getStringExtra("loan_no");
        loanOwner = getIntent().getStringExtra("loan_owner");

        // Built here, so initData must run before initViews and onStart, which both use these
        // fields or loanNo.
        initTask = new ApiTasks.LoanInstallmentTask(this, loanNo, 1);
        serviceTask = new ApiTasks.LoanDetailTask(this, loanNo);
    }

    private void initViews(){

        ImageButton btnBack = findViewById(R.id.action_back);
        ImageButton btnShare = findViewById(R.id.action_share);

        pager = findViewById(R.id.pagerLoanInfo);
        pageIndicator = findViewById(R.id.pager_indicator);

        TextView tv_toolbar_title = findViewById(R.id.toolbarTitle);
        // Reads loanNo, which initData has already set.
        tv_toolbar_title.setText(LoanInfo.formatLoanNumber(loanNo));

        RecyclerView rv = findViewById(R.id.recyclerLoanService);

        btnBack.setImageResource(R.drawable.ic_back);
        btnBack.setOnClickListener(this);
        // INVISIBLE hides the share button but keeps its space in the toolbar layout.
        btnShare.setVisibility(View.INVISIBLE);

        List<ServiceMenuItem> loanServices = ServiceMenuItem.getLoanServices(this);

        HelpAdapter serviceAdapter = new HelpAdapter(this, loanServices);
        serviceAdapter.setItemClickListener(this);

        rv.setAdapter(serviceAdapter);
        LinearLayoutManager lm = new LinearLayoutManager(this);
        rv.setLayoutManager(lm);

    }

    //////////////////////////////////////////////////////////////////////////////////////
    /////////////////////////// Extended functions ///////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////

    /** ApiTask: LoanInstallmentListener
     */
    @Override
    public void onLoanInstallmentLoaded(ApiResult result, InstallmentSummary loanIns) {


        if(result.isSuccess()){
            // On failure the previous total is kept.
            loanInsAmount = loanIns.getTotalAmount();

        }

    }

    /** ApiTask: LoanDetailListener
     * onLoanDetailLoaded
     */

    @Override
    public void onLoanDetailLoaded(ApiResult result, LoanInfo info) {

        if(result.isSuccess()){

            loanInfo = info;

            // A new adapter is built on every successful load and replaces the one already in the
            // pager.
            PagerAdapter adapter = new LoanDetailsPagerAdapter(getSupportFragmentManager(), loanInfo);
            adapter.notifyDataSetChanged();

            pager.setAdapter(adapter);

            // Rebound after setAdapter so the indicator matches the new page count.
            pageIndicator.setViewPager(pager);

        }
    }

    // reloads the loan details once the previous request has finished
    @Override
    public void onResultShown() {

        // A pending or running request is left alone, so reloads never overlap; only a finished
        // task is replaced with a fresh instance.
        if(serviceTask.getStatus() == AsyncTask.Status.FINISHED){
            serviceTask = new ApiTasks.LoanDetailTask(this, loanNo);
            serviceTask.execute();
        }

    }

    //////////////////////////////////////////////////////////////////////////////////////
    /////////////////////////// Interface Listeners //////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onItemClick(int menuId) {

        FragmentManager fm = getSupportFragmentManager();

        // Both dialog kinds are shown under this tag, so a second tap while any service dialog is
        // open does nothing.
        if(fm.findFragmentByTag(LoanServiceDialogFragment.TAG) != null){
            return;
        }

        Bundle data = new Bundle();
        MyBlurDialogFragment loanServiceDialog = new LoanServiceDialogFragment();

        // sending initial data
        data.putString("loan_no", loanNo);
        data.putString("loan_owner", loanOwner);
        // The total is copied at click time; a later installment load does not update an open
        // dialog.
        data.putLong("loan_ins_amount", loanInsAmount);

        // For example, menuId 22 adds only loan_service 1 with no open_type; an unknown id still
        // opens the loan service dialog with just the three common extras.
        switch (menuId){

            case 20  :
                data.putInt("loan_service", 0);
                data.putInt("open_type", 1);
                break;

            case 21 : // installment payment shown in a basic dialog
                // The installment case swaps in a basic dialog; data still holds the common extras
                // plus a title, while the settlement fragment gets its own bundle.
                loanServiceDialog = new BasicDialogFragment();
                Fragment fragment = new ShetabSettleFragment();
                Bundle bundle = new Bundle();

                data.putString("dialog_title", getString(R.string.shetab_service_ins_payment));
                bundle.putString("account_no", loanNo);
                bundle.putBoolean("is_account", false); // a loan, not an account

                ((BasicDialogFragment) loanServiceDialog).setContentFragment(fragment);

                // Arguments are set before show, while the fragment is not yet attached.
                fragment.setArguments(bundle);

                break;

            case 22   :
                data.putInt("loan_service", 1);
                break;

            default: break;

        }

        // setting arguments
        loanServiceDialog.setArguments(data);

        // Uses the same tag for both dialog kinds, which is what the duplicate check above relies
        // on.
        loanServiceDialog.show(getSupportFragmentManager(), LoanServiceDialogFragment.TAG);
    }


    @Override
    public void onClick(View v) {
        // Only the back button is registered with this listener.
        if (v.getId() == R.id.action_back) {
            finish();
        }
    }
}
