/*
 * Dialog that lists one account's recent statements by hosting an AccountStatementFragment in its
 * container. onCreateView reads "account_no", inflates the shared dialog layout and calls
 * bindViews, which sets up the header and then calls showStatementFragment. That method passes the
 * number on to the child under the same key. The child is not put on a back stack, and the header
 * back button only dismisses.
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

public class AccountRecentStatementDialogFragment extends MyBlurDialogFragment {

    public static final String TAG = AccountRecentStatementDialogFragment.class.getSimpleName();
    private TextView titleView;
    private ImageButton shareButton;
    private ImageButton backButton;
    private ImageButton saveButton;
    private String accountNo;

    public AccountRecentStatementDialogFragment() {
    }

    private void loadArguments() {

        if (getArguments() != null) {
            // Without arguments, accountNo stays null and the child receives a null "account_no".
            accountNo = getArguments().getString("account_no");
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
        titleView.setText(getString(R.string.account_recent_statements));
        shareButton.setVisibility(View.INVISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        saveButton.setVisibility(View.INVISIBLE);
        // Runs after the header is configured. The commit is scheduled rather than run at once, so
        // it executes once the inflated root, with its fragment_container, is in place.
        showStatementFragment();
    }

    private void showStatementFragment() {
        final Fragment statementFragment = new AccountStatementFragment();
        final String statementTag = AccountStatementFragment.TAG;
        final Bundle statementBundle = new Bundle();
        statementBundle.putString("account_no", accountNo);
        statementFragment.setArguments(statementBundle);
        // The tag lets the child be found later by AccountStatementFragment.TAG. replace removes
        // any child already in the container.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, statementFragment, statementTag)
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

}
