/*
 * Shows an account-transfer flow inside a blurred dialog: it reads the Account from its arguments,
 * requests transfer limits, and opens a service menu as a child fragment. When the menu reports a
 * choice through onServiceSelected, the matching transfer screen replaces it on the child back
 * stack and the header title changes. The back button walks that child stack and closes the dialog
 * from the menu. Loaded limits go into AppSession.paymentLimits for use elsewhere.
 */
package com.valdelix.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.client.ApiTasks;
import app.common.AppSession;
import app.model.Account;
import app.model.PaymentLimits;
import app.transfer.CardTransferFragment;
import app.transfer.OnlineTransferFragment;
import app.transfer.TransferBranchFragment;

import com.eshqabad.mobilebank.R;

public class AccountTransferDialogFragment extends MyBlurDialogFragment
        implements AccountTransferMainFragment.TransferServiceListener, ApiTasks.TransferLimitListener {

    public static final String TAG = AccountTransferDialogFragment.class.getSimpleName();
    private TextView titleView;
    private ImageButton shareButton;
    private ImageButton backButton;
    private ImageButton saveButton;
    private String accountNo;
    private long debit;
    private long amountForTake;
    private Account account;

    public AccountTransferDialogFragment() {
    }

    /*
     * RETRIEVE DATA
     */

    private void loadAccount() {
        // The arguments must hold an Account under "account". The values copied here are used
        // later: accountNo by showTransferHome, and account by onServiceSelected.
        account = (Account) getArguments().getSerializable("account");
        accountNo = account.getAccNo();
        debit = account.getDebit();
        amountForTake = account.getAmountForTake();
        // The limit request starts each time the view is created, and its result arrives in
        // onLimitLoaded. The client id is narrowed to int for the task.
        new ApiTasks.OnlineTransferLimitTask(this, (int) AppSession.getClientId()).execute();
    }

    /*
     * MAIN ROUTINES
     */

    private void bindViews(View root) {
        titleView = root.findViewById(R.id.lblTitle);
        shareButton = root.findViewById(R.id.btnShare);
        backButton = root.findViewById(R.id.btnBack);
        saveButton = root.findViewById(R.id.btnSave);
        titleView.setText(getString(R.string.account_transfer));
        shareButton.setVisibility(View.GONE);
        backButton.setOnClickListener(this::handleBack);
        saveButton.setVisibility(View.GONE);
        // This must run after loadAccount, because the menu's arguments carry accountNo.
        showTransferHome();
    }

    private void handleBack(View view) {
        // The menu itself is back-stack entry 1, since showTransferHome adds it to the stack. With
        // menu plus one service screen the count is 2: popping returns to the menu, so the title
        // is reset. With a count of 1, popping would leave an empty container, so the dialog is
        // dismissed instead.
        final int backStack = getChildFragmentManager().getBackStackEntryCount();
        if (backStack > 1) {
            getChildFragmentManager().popBackStack();
            if (backStack == 2) titleView.setText(getString(R.string.account_transfer));
        } else dismiss();
    }

    /*
     * MAIN JOBS
     */

    private void showTransferHome() {
        final Fragment transferMainFragment = new AccountTransferMainFragment();
        final String transferMainTag = AccountTransferMainFragment.TAG;
        final Bundle transferBundle = new Bundle();
        transferBundle.putString("account_no", accountNo);
        transferMainFragment.setArguments(transferBundle);
        getChildFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, transferMainFragment, transferMainTag)
                .addToBackStack(transferMainTag)
                .setTransition(4099)
                .commit();
    }

    @Override
    public void onServiceSelected(int type) {
        Bundle serviceBundle = new Bundle();
        Fragment serviceFragment = null;
        String serviceTag = null;
        // Types 0 and 1 share TransferBranchFragment and differ only in title and the
        // "is_inter_branch" flag. Any type outside 0–3 leaves serviceFragment null, so nothing
        // changes, not even the title.
        switch (type) {
            case 0:
            case 1:
                if (type == 1) {
                    titleView.setText(getString(R.string.inter_branch_transfer));
                    serviceBundle.putBoolean("is_inter_branch", true);
                } else {
                    titleView.setText(getString(R.string.self_account_transfer));
                    serviceBundle.putBoolean("is_inter_branch", false);
                }
                serviceFragment = new TransferBranchFragment();
                serviceTag = TransferBranchFragment.TAG;
                serviceBundle.putSerializable("account", account);
                break;
            case 2:
                titleView.setText(getString(R.string.satna_paya_transfer));
                serviceFragment = new OnlineTransferFragment();
                serviceTag = OnlineTransferFragment.TAG;
                serviceBundle.putSerializable("account", account);
                break;
            case 3:
                titleView.setText(getString(R.string.shetab_service_transfer_to_shetab_card));
                serviceFragment = new CardTransferFragment();
                serviceTag = CardTransferFragment.TAG;
                serviceBundle.putSerializable("account", account);
                break;
        }
        if (serviceFragment != null) {
            serviceFragment.setArguments(serviceBundle);
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, serviceFragment, serviceTag)
                    .addToBackStack(serviceTag)
                    .setTransition(4099)
                    .commit();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The account is loaded before bindViews, because bindViews immediately builds the menu
        // from accountNo.
        loadAccount();
        final View root = inflater.inflate(R.layout.fragment_dialog_layout, container, false);
        bindViews(root);
        return root;
    }

    @Override
    public void onLimitLoading() {

    }

    @Override
    public void onLimitLoaded(Long requestId, PaymentLimits paymentLimits) {
        // This replaces the session-wide limits with each response; the request id is not checked.
        AppSession.paymentLimits = paymentLimits;
    }
}
