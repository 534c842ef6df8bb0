/*
 * Shows a list of transfer help topics inside a BasicDialogFragment and, on a tap, swaps in a
 * HelpContainerFragment holding that topic's help pages. onCreateView registers the fragment as
 * the parent's back listener, then fills the RecyclerView from
 * ServiceMenuItem.getTransferHelpServices with the same colors for every item. onItemClick maps
 * item ids 70 to 76 to a page builder and a dialog title. It then replaces the parent's
 * fragment_container and pushes that change on the back stack. onBack restores the general
 * transfer help title. The fragment must be a child of a BasicDialogFragment, since those methods
 * cast getParentFragment to that type.
 */
package com.valdelix.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.pager.HelpAdapter;
import app.common.ReceiptUtils;
import app.common.TransferNavigator;
import app.model.ServiceMenuItem;
import app.transfer.HelpContainerFragment;
import app.transfer.HelpPageFragment;

import com.eshqabad.mobilebank.R;

import java.util.ArrayList;
import java.util.List;

public class TransferHelpFragment extends Fragment
        implements HelpAdapter.ItemClickListener, BasicDialogFragment.BackListener {
    public static final String TAG = TransferHelpFragment.class.getSimpleName();

    /**
     * Five card-transfer pages, each a fresh HelpPageFragment pairing a string title with a raw
     * resource. Like every builder here except the password one, it ends on error_page.
     */
    private List<Fragment> createCardTransferPages() {
        ArrayList<Fragment> pages = new ArrayList<>(5);

        // A new HelpPageFragment is created for every page, so the container receives distinct
        // instances, each with its own title and resource.
        HelpPageFragment page = new HelpPageFragment();
        page.setPageTitle(getString(R.string.help_card_transfer_page_1));
        page.setPageRawResource(R.raw.card_menu);
        pages.add(page);

        page = new HelpPageFragment();
        page.setPageTitle(getString(R.string.help_card_transfer_page_2));
        page.setPageRawResource(R.raw.card_page);
        pages.add(page);

        page = new HelpPageFragment();
        page.setPageTitle(getString(R.string.help_card_transfer_page_3));
        page.setPageRawResource(R.raw.card_more_info);
        pages.add(page);

        page = new HelpPageFragment();
        page.setPageTitle(getString(R.string.help_card_transfer_page_4));
        page.setPageRawResource(R.raw.card_confirm);
        pages.add(page);

        page = new HelpPageFragment();
        page.setPageTitle(getString(R.string.help_card_transfer_page_5));
        page.setPageRawResource(R.raw.error_page);
        pages.add(page);

        return pages;
    }

    /**
     * Two pages running from the settings screen to the password screen, with no closing
     * error_page.
     */
    private List<Fragment> createChangePasswordPages() {
        ArrayList<Fragment> pages = new ArrayList<>(2);

        HelpPageFragment page = new HelpPageFragment();
        page.setPageTitle(getString(R.string.help_change_password_page_1));
        page.setPageRawResource(R.raw.help_settings);
        pages.add(page);

        page = new HelpPageFragment();
        page.setPageTitle(getString(R.string.help_change_password_page_2));
        page.setPageRawResource(R.raw.help_change_password);
        pages.add(page);

        return pages;
    }

    /**
     * Six pages; the raw resources and their order are the same as in createSatnaTransferPages,
     * and only the title strings differ.
     */
    private List<Fragment> createInterBranchTransferPages() {
        ArrayList<Fragment> pages = new ArrayList<>(9);
        HelpPageFragment page = new HelpPageFragment();
        page.setPageTitle(getString(R.string.help_inter_branch_transfer_page_1));
        page.setPageRawResource(R.raw.account_transfer);
        pages.add(page);

        page = new HelpPageFragment();
        page.setPageTitle(getString(R.string.help_inter_branch_transfer_page_2));
        page.setPageRawResource(R.raw.transfer_page);
        pages.add(page);

        page = new HelpPageFragment();
        page.setPageTitle(getString(R.string.help_inter_branch_transfer_page_3));
        page.setPageRawResource(R.raw.interbranch_transfer);
        pages.add(page);

        page = new HelpPageFragment();
        page.setPageTitle(getString(R.string.help_inter_branch_transfer_page_4));
        page.setPageRawResource(R.raw.interbranch_comment);
        pages.add(page);

        page = new HelpPageFragment();
        page.setPageTitle(getString(R.string.help_inter_branch_transfer_page_5));
        page.setPageRawResource(R.raw.interbranch_summary);
        pages.add(page);

        page = new HelpPageFragment();
        page.setPageTitle(getString(R.string.help_inter_branch_transfer_page_6));
        page.setPageRawResource(R.raw.error_page);
        pages.add(page);

        return pages;
    }

    /**
     * Six pages, from the navigation drawer through the account page to the receipt and
     * error_page. loan_ins_pay_receipt also appears in createSelfLoanInsurancePayPages.
     */
    private List<Fragment> createLoanInsurancePayPages() {
        ArrayList<Fragment> pages = new ArrayList<>(2);

        HelpPageFragment page = new HelpPageFragment();
        page.setPageTitle(getString(R.string.help_loan_ins_pay_page_1));
        page.setPageRawResource(R.raw.navigation_drawer);
        pages.add(page);

        page = new HelpPageFragment();
        page.setPageTitle(getString(R.string.help_loan_ins_pay_page_2));
        page.setPageRawResource(R.raw.account_page);
        pages.add(page);

        page = new HelpPageFragment();
        page.setPageTitle(getString(R.string.help_loan_ins_pay_page_3));
        page.setPageRawResource(R.raw.loan_ins_pay_quick);
        pages.add(page);

        page = new HelpPageFragment();
        page.setPageTitle(getString(R.string.help_loan_ins_pay_page_4));
        page.setPageRawResource(R.raw.account_ins_pay);
        pages.add(page);

        page = new HelpPageFragment();
        page.setPageTitle(getString(R.string.help_loan_ins_pay_page_5));
        page.setPageRawResource(R.raw.loan_ins_pay_receipt);
        pages.add(page);

        page = new HelpPageFragment();
        page.setPageTitle(getString(R.string.help_loan_ins_pay_page_6));
        page.setPageRawResource(R.raw.error_page);
        pages.add(page);

        return pages;
    }

    /**
     * Same six raw resources in the same order as createInterBranchTransferPages, with titles from
     * the help_satna_transfer strings.
     */
    private List<Fragment> createSatnaTransferPages() {
        ArrayList<Fragment> pages = new ArrayList<>(6);

        HelpPageFragment page = new HelpPageFragment();
        page.setPageTitle(getString(R.string.help_satna_transfer_page_1));
        page.setPageRawResource(R.raw.account_transfer);
        pages.add(page);

        page = new HelpPageFragment();
        page.setPageTitle(getString(R.string.help_satna_transfer_page_2));
        page.setPageRawResource(R.raw.transfer_page);
        pages.add(page);

        page = new HelpPageFragment();
        page.setPageTitle(getString(R.string.help_satna_transfer_page_3));
        page.setPageRawResource(R.raw.interbranch_transfer);
        pages.add(page);

        page = new HelpPageFragment();
        page.setPageTitle(getString(R.string.help_satna_transfer_page_4));
        page.setPageRawResource(R.raw.interbranch_comment);
        pages.add(page);

        page = new HelpPageFragment();
        page.setPageTitle(getString(R.string.help_satna_transfer_page_5));
        page.setPageRawResource(R.raw.interbranch_summary);
        pages.add(page);

        page = new HelpPageFragment();
        page.setPageTitle(getString(R.string.help_satna_transfer_page_6));
        page.setPageRawResource(R.raw.error_page);
        pages.add(page);

        return pages;
    }

    /**
     * Six pages. The first two resources match the other account transfers, followed by three
     * self_account_transfer screens and error_page.
     */
    private List<Fragment> createSelfAccountTransferPages() {
        ArrayList<Fragment> pages = new ArrayList<>(6);

        HelpPageFragment page = new HelpPageFragment();
        page.setPageTitle(getString(R.string.help_self_account_transfer_page_1));
        page.setPageRawResource(R.raw.account_transfer);
        pages.add(page);

        page = new HelpPageFragment();
        page.setPageTitle(getString(R.string.help_self_account_transfer_page_2));
        page.setPageRawResource(R.raw.transfer_page);
        pages.add(page);

        page = new HelpPageFragment();
        page.setPageTitle(getString(R.string.help_self_account_transfer_page_3));
        page.setPageRawResource(R.raw.self_account_transfer);
        pages.add(page);

        page = new HelpPageFragment();
        page.setPageTitle(getString(R.string.help_self_account_transfer_page_4));
        page.setPageRawResource(R.raw.self_account_transfer_comment);
        pages.add(page);

        page = new HelpPageFragment();
        page.setPageTitle(getString(R.string.help_self_account_transfer_page_5));
        page.setPageRawResource(R.raw.self_account_transfer_summary);
        pages.add(page);

        page = new HelpPageFragment();
        page.setPageTitle(getString(R.string.help_self_account_transfer_page_6));
        page.setPageRawResource(R.raw.error_page);
        pages.add(page);

        return pages;
    }

    /**
     * Six pages, starting from loan_page and ending with the receipt and error_page.
     */
    private List<Fragment> createSelfLoanInsurancePayPages() {
        ArrayList<Fragment> pages = new ArrayList<>(1);

        HelpPageFragment page = new HelpPageFragment();
        page.setPageTitle(getString(R.string.help_self_loan_ins_pay_page_1));
        page.setPageRawResource(R.raw.loan_page);
        pages.add(page);

        page = new HelpPageFragment();
        page.setPageTitle(getString(R.string.help_self_loan_ins_pay_page_2));
        page.setPageRawResource(R.raw.loan_ins_pay);
        pages.add(page);

        page = new HelpPageFragment();
        page.setPageTitle(getString(R.string.help_self_loan_ins_pay_page_3));
        page.setPageRawResource(R.raw.loan_ins_pay_comment);
        pages.add(page);

        page = new HelpPageFragment();
        page.setPageTitle(getString(R.string.help_self_loan_ins_pay_page_4));
        page.setPageRawResource(R.raw.loan_ins_pay_summary);
        pages.add(page);

        page = new HelpPageFragment();
        page.setPageTitle(getString(R.string.help_self_loan_ins_pay_page_5));
        page.setPageRawResource(R.raw.loan_ins_pay_receipt);
        pages.add(page);

        page = new HelpPageFragment();
        page.setPageTitle(getString(R.string.help_self_loan_ins_pay_page_6));
        page.setPageRawResource(R.raw.error_page);
        pages.add(page);

        return pages;
    }

    /**
     * Lets the parent dialog call onBack so the title can be reset; the cast throws
     * ClassCastException under any other parent type.
     */
    private void registerWithParent() {
        ((BasicDialogFragment) getParentFragment()).setBackListener(this);
    }

    /**
     * Every item is styled before the adapter is built, so all rows share one color scheme. The
     * adapter forwards taps to onItemClick.
     */
    private void setupRecyclerView(View fragmentView) {
        RecyclerView recyclerView = fragmentView.findViewById(R.id.recyclerView);

        // onItemClick receives an id for each tapped item, and only ids 70 to 76 lead anywhere.
        ArrayList<ServiceMenuItem> items = ServiceMenuItem.getTransferHelpServices(getContext());
        ReceiptUtils.forEachSafely(items, TransferHelpFragment::styleItem);

        HelpAdapter adapter = new HelpAdapter(getContext(), items);
        adapter.setItemClickListener(this);
        recyclerView.setAdapter(adapter);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    /**
     * Takes Object because forEachSafely hands items over untyped; the cast assumes each element
     * is a ServiceMenuItem. The setters chain, so one expression sets background, text and accent
     * colors.
     */
    private static void styleItem(Object obj) {
        ((ServiceMenuItem) obj)
                .setBackgroundColor(R.color.white)
                .setTextColor(R.color.milky_70)
                .setAccentColor(R.color.colorPrimaryDark);
    }

    /**
     * Each case builds a fresh page list, sets the dialog title and commits a replace with
     * addToBackStack, so back returns to this list. Cases 70 to 73 also call
     * TransferNavigator.markStep with 64, 128, 256 and 512, while 74 to 76 record nothing. An id
     * outside 70 to 76 changes nothing and the transaction is never committed.
     */
    @Override
    public void onItemClick(int id) {
        BasicDialogFragment parent = (BasicDialogFragment) getParentFragment();
        HelpContainerFragment container = new HelpContainerFragment();

        String tag;
        // The transaction runs on the parent's child manager, so the fragment_container being
        // replaced belongs to the dialog rather than to this fragment's own view.
        FragmentTransaction trx = getParentFragment().getChildFragmentManager().beginTransaction();

        switch (id) {
            case 70:
                container.setPages(createSelfAccountTransferPages());
                parent.setDialogTitle(getString(R.string.help_transfer_frag_self_account));
                tag = HelpContainerFragment.TAG;
                trx.replace(R.id.fragment_container, container).addToBackStack(tag).commit();
                // The four step values are distinct powers of two, 64 = 1<<6 up to 512 = 1<<9, one
                // per transfer topic.
                TransferNavigator.markStep(getContext(), 64);
                break;
            case 71:
                container.setPages(createInterBranchTransferPages());
                parent.setDialogTitle(getString(R.string.help_transfer_frag_inter_branch));
                tag = HelpContainerFragment.TAG;
                trx.replace(R.id.fragment_container, container).addToBackStack(tag).commit();
                TransferNavigator.markStep(getContext(), 128);
                break;
            case 72:
                container.setPages(createSatnaTransferPages());
                parent.setDialogTitle(getString(R.string.help_transfer_frag_satna));
                tag = HelpContainerFragment.TAG;
                trx.replace(R.id.fragment_container, container).addToBackStack(tag).commit();
                TransferNavigator.markStep(getContext(), 256);
                break;
            case 73:
                container.setPages(createCardTransferPages());
                parent.setDialogTitle(getString(R.string.help_transfer_frag_card));
                tag = HelpContainerFragment.TAG;
                trx.replace(R.id.fragment_container, container).addToBackStack(tag).commit();
                TransferNavigator.markStep(getContext(), 512);
                break;
            case 74:
                container.setPages(createSelfLoanInsurancePayPages());
                parent.setDialogTitle(getString(R.string.help_transfer_frag_self_loan));
                tag = HelpContainerFragment.TAG;
                trx.replace(R.id.fragment_container, container).addToBackStack(tag).commit();
                break;
            case 75:
                container.setPages(createLoanInsurancePayPages());
                parent.setDialogTitle(getString(R.string.help_transfer_frag_loan));
                tag = HelpContainerFragment.TAG;
                trx.replace(R.id.fragment_container, container).addToBackStack(tag).commit();
                break;
            case 76:
                container.setPages(createChangePasswordPages());
                parent.setDialogTitle(getString(R.string.help_transfer_frag_change_password));
                tag = HelpContainerFragment.TAG;
                trx.replace(R.id.fragment_container, container).addToBackStack(tag).commit();
                break;
        }
    }

    /**
     * Registers with the parent before inflating, so onBack is wired as soon as this list is
     * shown.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup root, Bundle savedState) {
        registerWithParent();
        View fragmentView = layoutInflater.inflate(R.layout.fragment_simple_notes, root, false);
        setupRecyclerView(fragmentView);
        return fragmentView;
    }

    /**
     * The parent calls this on back; it swaps the topic title that onItemClick set for the general
     * transfer help title.
     */
    @Override
    public void onBack() {
        BasicDialogFragment parent = (BasicDialogFragment) getParentFragment();
        parent.setDialogTitle(getString(R.string.help_service_transfer));
    }
}
