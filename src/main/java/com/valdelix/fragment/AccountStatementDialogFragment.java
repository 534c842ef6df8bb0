/*
 * Two-step statement dialog: a filter page comes first, then the statement list built from the
 * filter's choices. bindViews opens step 0, the filter. When the filter reports a click through
 * onShowBillClick, showStep(1) reads the filter's state and opens the statement list with the
 * account number plus either a date range or a transaction count. Both steps go on the child back
 * stack under their tags. The back button checks for the statement tag to decide between popping
 * and dismissing.
 */
package com.valdelix.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.transfer.AccountStatementFragment;

import com.eshqabad.mobilebank.R;

public class AccountStatementDialogFragment extends MyBlurDialogFragment
        implements AccountStatementFilterFragment.BtnShowClickListener {

    public static final String TAG = AccountStatementDialogFragment.class.getSimpleName();
    private TextView titleView;
    private ImageButton shareButton;
    private ImageButton backButton;
    private ImageButton saveButton;
    private String accountNo;

    public AccountStatementDialogFragment() {
    }

    private void loadArguments() {
        // Requires an arguments bundle; with none, getArguments() returns null and this line
        // throws.
        accountNo = getArguments().getString("account_no");
    }

    /*
     * MAIN ROUTINES
     */

    private void bindViews(View root) {
        titleView = root.findViewById(R.id.lblTitle);
        shareButton = root.findViewById(R.id.btnShare);
        backButton = root.findViewById(R.id.btnBack);
        saveButton = root.findViewById(R.id.btnSave);
        titleView.setText(getString(R.string.account_statements));
        shareButton.setVisibility(View.INVISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close while only the filter is shown, otherwise go back from the statement list
                if (getChildFragmentManager().findFragmentByTag(AccountStatementFragment.TAG) == null)
                    dismiss();
                else
                    getChildFragmentManager().popBackStack();
            }
        });
        saveButton.setVisibility(View.INVISIBLE);
        showStep(0);
    }

    private void showStep(final int step) {
        final Bundle bundle;
        Fragment fragment = null;
        String tag = null;

        // Step 0 is the filter and step 1 the statement list; only these two values are passed
        // within this class.
        switch (step) {
            case 0:
                fragment = new AccountStatementFilterFragment();
                tag = AccountStatementFilterFragment.TAG;
                break;
            case 1:
                fragment = new AccountStatementFragment();
                tag = AccountStatementFragment.TAG;
                // The filter is looked up by tag, so it must still be attached. This holds when
                // step 1 is triggered from the filter's own callback.
                AccountStatementFilterFragment filterFragment = (AccountStatementFilterFragment) getChildFragmentManager()
                        .findFragmentByTag(AccountStatementFilterFragment.TAG);
                bundle = new Bundle();
                bundle.putString("account_no", accountNo);
                bundle.putBoolean("is_by_date", filterFragment.isByDateChecked());
                // For example, with by-date checked the bundle holds account_no, is_by_date=true,
                // from_date and to_date. Unchecked, it holds account_no, is_by_date=false and
                // transaction_count.
                if (filterFragment.isByDateChecked()) {
                    bundle.putString("from_date", filterFragment.getFromDate());
                    bundle.putString("to_date", filterFragment.getToDate());
                } else {
                    bundle.putInt("transaction_count", filterFragment.getCount());
                }
                fragment.setArguments(bundle);
                break;
            default:
                break;
        }

        // Both steps are added to the back stack, so popping from the list returns to the filter.
        // After that pop the statement tag is no longer found, and the next back press dismisses.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment, tag)
                .addToBackStack(tag)
                .setTransition(4099)
                .commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        loadArguments();
        final View root = inflater.inflate(R.layout.fragment_dialog_layout, container, false);
        bindViews(root);
        return root;
    }

    @Override
    public void onShowBillClick() {
        showStep(1);
    }
}
