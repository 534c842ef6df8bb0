/*
 * Shows a vertical list of Shetab service entries inside a BasicDialogFragment parent and opens a
 * settle screen when one is tapped. onCreateView loads the items and registers this fragment as
 * the parent's back listener, then styles each item and binds it to a HelpAdapter that reports
 * clicks here. A click retitles the parent dialog with the matching item's title and swaps in a
 * ShetabSettleFragment, pushed onto the back stack. onBack restores the default title. The parent
 * must be a BasicDialogFragment, or the casts fail.
 */
package com.valdelix.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.ReceiptUtils;
import app.model.ServiceMenuItem;
import app.pager.HelpAdapter;
import app.transfer.ShetabSettleFragment;

import com.eshqabad.mobilebank.R;

import java.util.ArrayList;

public class ShetabServicesFragment extends Fragment
        implements HelpAdapter.ItemClickListener, BasicDialogFragment.BackListener {

    public static final String TAG = ShetabServicesFragment.class.getSimpleName();

    private RecyclerView recyclerView;
    private ArrayList<ServiceMenuItem> items;

    /**
     * Runs before setupRecyclerView, which iterates items.
     */
    private void loadServices() {
        ((BasicDialogFragment) getParentFragment()).setBackListener(this);
        items = ServiceMenuItem.getShetabServices(getContext());
    }

    private void setupRecyclerView(View rootView) {
        recyclerView = rootView.findViewById(R.id.recycler_view);
        for (ServiceMenuItem item : items) {
            item.setBackgroundColor(R.color.white)
                    .setTextColor(R.color.milky_70)
                    .setAccentColor(R.color.colorPrimaryDark);
        }
        HelpAdapter adapter = new HelpAdapter(getContext(), items);
        adapter.setItemClickListener(this);
        recyclerView.setAdapter(adapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(),
                LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Called for every item, so only the item whose id equals the clicked id changes the dialog
     * title.
     */
    private void selectService(int id, Object obj) {
        ServiceMenuItem item = (ServiceMenuItem) obj;
        if (item.getId() == id) {
            setTitle(item.getTitle());
        }
    }

    @Override
    public void onItemClick(int id) {
        ReceiptUtils.forEachSafely(items, item -> selectService(id, item));
        Fragment fragment = new ShetabSettleFragment();
        Bundle bundle = new Bundle();
        // The settle screen gets is_account true only for id 12, and false for every other id.
        bundle.putBoolean("is_account", id == 12);
        fragment.setArguments(bundle);

        // The parent's child manager is used so the settle screen replaces this list in the
        // parent's container, and popping the back stack returns to the list.
        FragmentManager fragmentManager = getParentFragment().getChildFragmentManager();
        fragmentManager.beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .addToBackStack(ShetabSettleFragment.TAG)
                .commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        loadServices();
        View root = inflater.inflate(R.layout.fragment_shetab_services, container, false);
        setupRecyclerView(root);
        return root;
    }

    private void setTitle(String title) {
        BasicDialogFragment dialog = (BasicDialogFragment) getParentFragment();
        dialog.setDialogTitle(title);
    }

    @Override
    public void onBack() {
        // Undoes the title that selectService set when the settle screen is left.
        setTitle(getString(R.string.shetab_services_title));
    }
}
