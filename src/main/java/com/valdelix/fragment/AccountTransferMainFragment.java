/*
 * Screen listing the transfer services as a fixed, non-scrolling vertical list. The list is built
 * from ServiceMenuItem.getTransferServices and shown through a HelpAdapter. A tap on an item
 * forwards its adapter position to the parent fragment, when that parent implements
 * TransferServiceListener.
 */
package com.valdelix.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.model.ServiceMenuItem;
import app.pager.HelpAdapter;

import com.eshqabad.mobilebank.R;

import java.util.ArrayList;

public class AccountTransferMainFragment extends Fragment implements HelpAdapter.ItemClickListener {
    public static final String TAG = AccountTransferMainFragment.class.getSimpleName();
    private RecyclerView servicesView;
    private TransferServiceListener listener;
    private String accountNo;

    private RecyclerView.LayoutManager layoutManager;

    private void readArguments() {
        // Expects an arguments bundle to be set before the view is created, since getArguments()
        // is dereferenced directly.
        accountNo = getArguments().getString("account_no");
        if (getParentFragment() instanceof TransferServiceListener) {
            listener = (TransferServiceListener) getParentFragment();
        }
    }

    private void setupServices(View view) {

        ArrayList<ServiceMenuItem> menuItems = ServiceMenuItem.getTransferServices(getContext());

        // Every item gets the same white background, text colour and accent colour before the
        // adapter is built.
        for (ServiceMenuItem item : menuItems) {
            item.setBackgroundColor(R.color.white).setTextColor(R.color.milky_70).setAccentColor(R.color.colorPrimaryDark);
        }

        HelpAdapter adapter = new HelpAdapter(getContext(), menuItems);
        adapter.setItemClickListener(this);

        servicesView = view.findViewById(R.id.listTransferServices);

        servicesView.setAdapter(adapter);

        // Vertical scrolling is turned off on this list.
        layoutManager = new ScrollableLinearLayoutManager(getContext());
        ((ScrollableLinearLayoutManager) layoutManager).setScrollEnabled(false);


        servicesView.setLayoutManager(layoutManager);
    }

    @Override
    public void onItemClick(int position) {
        // Position is the index into the list from getTransferServices, so the parent must map
        // indices in that same order. Nothing happens without a listening parent.
        if (listener != null) {
            listener.onServiceSelected(position);
        }
    }

    public interface TransferServiceListener {
        public void onServiceSelected(int type);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        readArguments();
        View view = inflater.inflate(R.layout.fragment_account_transfer_main, container, false);
        setupServices(view);
        return view;
    }

    private class ScrollableLinearLayoutManager extends LinearLayoutManager {

        private boolean scrollEnabled = true;

        public ScrollableLinearLayoutManager(Context context) {
            super(context);
        }

        public void setScrollEnabled(boolean flag) {
            this.scrollEnabled = flag;
        }

        @Override
        public boolean canScrollVertically() {
            // Returns false whenever scrolling is disabled, regardless of what LinearLayoutManager
            // would allow.
            return scrollEnabled && super.canScrollVertically();
        }
    }


}
