/*
 * Shows one account, passed in the launching intent, with a pager of info pages and a list of
 * account services. onCreate reads the account and creates a loan-info task without running it.
 * onStart runs that task and onStop cancels it, and only a successful result builds the pager
 * adapter from the returned account. Tapping a service opens a dialog fragment under this
 * activity's TAG, and onResultShown reloads the account when no load is running. The share button
 * shows only on pager page 1 and shares the account number and payment id as text.
 */
package com.valdelix.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.transfer.ShetabSettleFragment;

import com.valdelix.fragment.AccountDetailsDialogFragment;
import com.valdelix.fragment.AccountRecentStatementDialogFragment;
import com.valdelix.fragment.AccountStatementDialogFragment;
import com.valdelix.fragment.AccountTransferDialogFragment;
import com.valdelix.fragment.BasicDialogFragment;
import com.valdelix.fragment.LoanServiceDialogFragment;
import com.eshqabad.mobilebank.R;
import com.selrovan.PageIndicatorView;

import app.client.ApiTasks;
import app.client.AnimationHelper;

import app.model.ApiResult;
import app.model.ServiceMenuItem;
import app.model.Account;

import java.util.ArrayList;
import java.util.List;

import app.common.Pair;
import app.common.ReceiptUtils;

import app.pager.HelpAdapter;
import app.pager.AccountPagerAdapter;

import callback.ActivityCallbacks;

public class AccountActivity extends BaseActivity implements
        HelpAdapter.ItemClickListener, View.OnClickListener,
        ViewPager.OnPageChangeListener, ApiTasks.LoanInfoListener,
        ActivityCallbacks {

    // logging fields
    public static final String TAG =
            AccountActivity.class.getSimpleName();

    // app fields
    private boolean transferPending = false;

    // app data
    private Account account;
    /**
     * Replaced by a new task whenever a reload is needed, since an AsyncTask instance can execute
     * only once.
     */
    private ApiTasks.LoanInfoTask accountTask;
    private AnimationHelper slideAnimations;

    // app views
    private ViewPager viewPager;
    private PageIndicatorView pageIndicator;
    private TextView loadingText;
    private ImageButton shareButton;

    // adapters
    private AccountPagerAdapter pagerAdapter;

    /**
     * Finishes with the left-slide animations, the mirror of the right-slide pair used when the
     * screen opens.
     */
    private void closeScreen() {

        finish();
        overridePendingTransition(R.anim.slide_in_left,
                R.anim.slide_out_left);
    }

    private void loadAccount() {

        Intent data = getIntent();

        // The caller must supply the account as a Serializable extra under "account". The next
        // line already reads its account number.
        account = (Account) data.getSerializableExtra("account");

        slideAnimations = new AnimationHelper(this);
        // The task is only created here. onStart executes it while its status is still PENDING.
        accountTask = new ApiTasks.LoanInfoTask(this, account.getAccNo());
    }

    private void initViews() {

        TextView toolbarTitle = findViewById(R.id.toolbarTitle);
        shareButton = findViewById(R.id.action_share);
        ImageButton btnClose = findViewById(R.id.action_back);
        viewPager = findViewById(R.id.pagerAccountInfo);
        pageIndicator = findViewById(R.id.pager_indicator);
        loadingText = findViewById(R.id.txt_loading);

        RecyclerView accountServicesList =
                findViewById(R.id.RecyclerViewAccountService);

        toolbarTitle.setText(account.getFormattedAccNo());
        btnClose.setImageResource(R.drawable.ic_back);

        btnClose.setOnClickListener(this);
        shareButton.setOnClickListener(this);

        // init recycler views
        HelpAdapter serviceAdapter = new HelpAdapter(this,
                ServiceMenuItem.getAccountServices(this));

        serviceAdapter.setItemClickListener(AccountActivity.this);
        accountServicesList.setAdapter(serviceAdapter);
        accountServicesList.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    public void onResultShown() {

        // Skipped while a load is RUNNING, so repeated calls never start overlapping loads.
        // Otherwise a fresh task replaces the finished or cancelled one.
        if (accountTask.getStatus() != AsyncTask.Status.RUNNING) {
            accountTask = new ApiTasks.LoanInfoTask(this, account.getAccNo());
            accountTask.execute();
        }
    }

    @Override
    public void onPageSelected(int whichTab) {

        // Page 0 hides the share button and page 1 shows it, each with a scale animation; other
        // pages leave it unchanged. onClick shares only while the button is VISIBLE.
        switch (whichTab) {

            case 0:
                shareButton.startAnimation(slideAnimations.getScaleDownAnim());
                shareButton.setVisibility(View.GONE);
                break;

            case 1:
                shareButton.startAnimation(slideAnimations.getScaleUpAnim());
                shareButton.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onItemClick(int serviceId) {

        FragmentManager fragmentManager = getSupportFragmentManager();
        DialogFragment dialogFragment = null;
        Fragment contentFragment = null;

        String dialogTag = TAG;
        Bundle args = new Bundle();

        // A fragment already under this TAG means a service dialog is open, so a second tap is
        // ignored instead of stacking dialogs. Every dialog below is shown under the same tag.
        if (fragmentManager.findFragmentByTag(dialogTag) != null) {
            return;
        }

        // choose appropriate fragment
        // for clicked recycle item
        switch (serviceId) {

            case 10:

                dialogFragment = new AccountDetailsDialogFragment();

                args.putSerializable("account", account);
                dialogFragment.setArguments(args);

                // show dialog
                dialogFragment.show(getSupportFragmentManager(), dialogTag);
                break;

            case 11:

                transferPending = true;

                dialogFragment = new AccountTransferDialogFragment();

                args.putSerializable("account", account);
                dialogFragment.setArguments(args);

                // show dialog
                dialogFragment.show(getSupportFragmentManager(), dialogTag);
                break;

            case 12:

                dialogFragment = new BasicDialogFragment();
                // The generic dialog takes its title from args, while the settle content fragment
                // gets the account number from its own bundle.
                contentFragment = new ShetabSettleFragment();

                Bundle fragArgs = new Bundle();

                args.putString("dialog_title",
                        getString(R.string.shetab_service_acc_settle));

                fragArgs.putString("account_no", account.getAccNo());
                contentFragment.setArguments(fragArgs);

                dialogFragment.setArguments(args);
                ((BasicDialogFragment) dialogFragment).setContentFragment(contentFragment);

                // show dialog
                dialogFragment.show(getSupportFragmentManager(), dialogTag);
                break;

            case 13:

                dialogFragment = new AccountRecentStatementDialogFragment();

                args.putString("account_no", account.getAccNo());

                dialogFragment.setArguments(args);
                dialogFragment.show(getSupportFragmentManager(), dialogTag);
                break;

            case 14:

                dialogFragment = new AccountStatementDialogFragment();

                args.putString("account_no", account.getAccNo());

                dialogFragment.setArguments(args);
                dialogFragment.show(getSupportFragmentManager(), dialogTag);
                break;

            case 15:

                dialogFragment = new LoanServiceDialogFragment();

                // The loan dialog receives loan_service 0 and open_type 2 together with the
                // account.
                args.putInt("loan_service", 0);
                args.putSerializable("account", account);
                args.putInt("open_type", 2);

                dialogFragment.setArguments(args);
                dialogFragment.show(getSupportFragmentManager(), dialogTag);
                break;
        }
    }

    @Override
    public void onLoanInfoLoaded(ApiResult response, Account data) {

        // On failure nothing changes: pagerAdapter stays null, so the next onStart creates and
        // runs a new task.
        if (response.isSuccess()) {

            account = data;
            // Each successful load builds a new adapter from the returned account. That account
            // also replaces the field read by the service dialogs and by sharing.
            pagerAdapter = new AccountPagerAdapter(getSupportFragmentManager(), account);
            pagerAdapter.init();

            viewPager.setAdapter(pagerAdapter);
            viewPager.setOnPageChangeListener(this);
            pageIndicator.setViewPager(viewPager);

            transferPending = false;
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.action_back:
                closeScreen();
                break;

            case R.id.action_share:

                // check if account details shown
                if (shareButton.getVisibility() == View.VISIBLE) {

                    // Each Pair holds a label and a value, and shareAsText receives them in this
                    // order, account number first.
                    List<Pair> items = new ArrayList<>();

                    items.add(new Pair(getString(R.string.account_no),
                            account.getAccNo()));

                    items.add(new Pair(getString(R.string.account_payment_id),
                            account.getPaymentId()));

                    // share account no
                    ReceiptUtils.shareAsText(this, items);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
        setContentView(R.layout.activity_account);

        loadAccount();
        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // a load that onStop cut off is made again
        if (pagerAdapter == null && accountTask.getStatus() != AsyncTask.Status.PENDING)
            accountTask = new ApiTasks.LoanInfoTask(this, account.getAccNo());
        // On the first start this runs the task made in loadAccount; later starts run the
        // replacement created just above.
        if (accountTask.getStatus() == AsyncTask.Status.PENDING) {
            accountTask.execute();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancelling here keeps the load from reporting into a stopped screen; onStart makes up
        // for it.
        ApiTasks.cancelTask(accountTask);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        ReceiptUtils.noOp(this);
    }

    @Override
    public void onPageScrolled(int page, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onBackPressed() {
        closeScreen();
    }

}
