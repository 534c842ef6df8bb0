/*
 * Shows one account's details in a dialog. onCreateView first reads the Account passed under
 * "account". bindViews then builds a DetailPagerAdapter from that account, attaches it to the
 * ViewPager, links the page indicator to the pager and sets the header title. Arguments must be
 * loaded before bindViews, because the adapter is constructed from the account field. Share and
 * save stay hidden, and back only dismisses.
 */
package com.valdelix.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.model.Account;
import app.pager.DetailPagerAdapter;

import com.eshqabad.mobilebank.R;
import com.selrovan.PageIndicatorView;

public class AccountDetailsDialogFragment extends MyBlurDialogFragment {

    public static final String TAG = AccountDetailsDialogFragment.class.getSimpleName();
    private ViewPager pager;
    private PageIndicatorView pageIndicator;
    private TextView titleView;
    private ImageButton shareButton;
    private ImageButton backButton;
    private ImageButton saveButton;
    private Account account;

    public AccountDetailsDialogFragment() {
    }

    /**
     * If no arguments bundle was set, account stays null and the adapter is built with null.
     */
    private void loadArguments() {
        if (getArguments() != null) {
            account = (Account) getArguments().getSerializable("account");
        }
    }

    /*
     * MAIN ROUTINES
     */

    private void bindViews(View view) {
        pager = view.findViewById(R.id.detailFragmentsPager);
        pageIndicator = view.findViewById(R.id.pager_indicator);
        titleView = view.findViewById(R.id.lblTitle);
        shareButton = view.findViewById(R.id.btnShare);
        backButton = view.findViewById(R.id.btnBack);
        saveButton = view.findViewById(R.id.btnSave);
        // The child fragment manager is used, so the pager's pages are owned by this dialog and
        // not by the host activity.
        final DetailPagerAdapter adapter = new DetailPagerAdapter(getChildFragmentManager(), account);
        pager.setAdapter(adapter);
        pageIndicator.setViewPager(pager);
        titleView.setText(getString(R.string.account_details));
        // INVISIBLE rather than GONE keeps the button's space in the header, so the title keeps
        // its position.
        shareButton.setVisibility(View.INVISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        saveButton.setVisibility(View.INVISIBLE);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        loadArguments();
        View root = inflater.inflate(R.layout.fragment_account_details, container, false);
        bindViews(root);
        return root;
    }
}
