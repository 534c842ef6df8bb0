/*
 * Hosts one of two loan services in a dialog, chosen by the "loan_service" argument: 0 opens
 * installment payment and 1 opens the loan's transactions. onCreateView loads the loan number,
 * owner, installment amount, account and open type. bindViews then titles the header from the same
 * service type and calls showLoanFragment, which gives the child only the keys it uses. The first
 * child is itself a back-stack entry, so the back button pops only when more entries sit above it
 * and otherwise dismisses.
 */
package com.valdelix.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.model.Account;
import app.transfer.LoanInsPayGetInfoFragment;
import app.transfer.LoanTransactionsFragment;

import com.eshqabad.mobilebank.R;

public class LoanServiceDialogFragment extends MyBlurDialogFragment {

    public static final String TAG = LoanServiceDialogFragment.class.getSimpleName();
    private ImageButton backButton;
    private ImageButton shareButton;
    private ImageButton saveButton;
    private TextView titleView;
    private String loanNo;
    private String loanOwner;
    /**
     * Read with getLong, so a missing key yields 0.
     */
    private long insAmount;
    /**
     * A missing key yields 0, which selects installment payment.
     */
    private int serviceType;
    private int openType;
    private Account account;

    public LoanServiceDialogFragment() {
        // Required empty public constructor
    }

    /*
     * LIFE CYCLE METHODS
     */

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void loadArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            loanNo = arguments.getString("loan_no");
            loanOwner = arguments.getString("loan_owner");
            insAmount = arguments.getLong("loan_ins_amount");
            serviceType = arguments.getInt("loan_service");
            account = (Account) getArguments().getSerializable("account");
            // Defaults to 0 when absent and is forwarded only to the installment payment child.
            openType = arguments.getInt("open_type", 0);
        }
    }

    /*
     * MAIN ROUTINES
     */

    private void bindViews(View view) {
        titleView = view.findViewById(R.id.lblTitle);
        shareButton = view.findViewById(R.id.btnShare);
        backButton = view.findViewById(R.id.btnBack);
        saveButton = view.findViewById(R.id.btnSave);
        // Every type other than 0 gets the transactions title, including values for which
        // showLoanFragment adds no child.
        if (serviceType == 0)
            titleView.setText(getString(R.string.loan_ins_payment));
        else
            titleView.setText(getString(R.string.service_loan_transactions));
        shareButton.setVisibility(View.INVISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int fragments = getChildFragmentManager().getBackStackEntryCount();
                // The threshold is above 1 because the initial service page counts as one entry.
                // With one further entry the count is 2 and back pops; with the service page alone
                // it is 1 and the dialog closes.
                if (getChildFragmentManager().getBackStackEntryCount() > 1)
                    getChildFragmentManager().popBackStack();
                else
                    dismiss();
            }
        });
        saveButton.setVisibility(View.INVISIBLE);
        showLoanFragment();
    }

    private void showLoanFragment() {
        final Fragment serviceFragment;
        final String serviceTag;
        Bundle serviceBundle = new Bundle();
        // loan_no goes to both children; the other keys depend on the service type.
        serviceBundle.putString("loan_no", loanNo);
        switch (serviceType) {
            case 0:
                serviceFragment = new LoanInsPayGetInfoFragment();
                serviceTag = LoanInsPayGetInfoFragment.TAG;
                serviceBundle.putLong("loan_ins_amount", insAmount);
                // The account is optional and is put in the bundle only when one was supplied.
                if (account != null)
                    serviceBundle.putSerializable("account", account);
                serviceBundle.putInt("open_type", openType);
                break;
            case 1:
                serviceFragment = new LoanTransactionsFragment();
                serviceTag = LoanTransactionsFragment.TAG;
                serviceBundle.putString("loan_owner", loanOwner);
                break;
            // Unknown service types add no child, which leaves the container empty.
            default:
                serviceFragment = null;
                serviceTag = "";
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
        loadArguments();
        View root = inflater.inflate(R.layout.fragment_dialog_layout, container, false);
        bindViews(root);
        return root;
    }
}
