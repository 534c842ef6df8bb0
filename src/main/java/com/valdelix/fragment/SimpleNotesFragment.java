/*
 * Shows a list of help sections inside a parent dialog and, when one is tapped, swaps in a pager
 * of help pages for that section. onCreateView registers this fragment as the parent
 * BasicDialogFragment's back listener, then fills a RecyclerView with styled menu items whose
 * HelpAdapter reports taps to onItemClick. onItemClick maps the tapped section code to one of the
 * create*Pages builders, sets the dialog title, replaces the dialog's fragment_container through
 * the parent's child fragment manager and records a step with TransferNavigator. onBack puts the
 * list title back. The fragment keeps no instance fields, so all shared state lives in the parent
 * dialog.
 */
package com.valdelix.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.ReceiptUtils;
import app.common.TransferNavigator;
import app.model.ServiceMenuItem;
import app.pager.HelpAdapter;
import app.transfer.HelpContainerFragment;
import app.transfer.HelpPageFragment;

import com.eshqabad.mobilebank.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements HelpAdapter.ItemClickListener to receive section taps and
 * BasicDialogFragment.BackListener to hear back navigation from the dialog; both callbacks cast
 * the parent fragment to BasicDialogFragment.
 */
public class SimpleNotesFragment extends Fragment implements HelpAdapter.ItemClickListener,
        BasicDialogFragment.BackListener {
    /**
     * Evaluates to "SimpleNotesFragment".
     */
    public static final String TAG = SimpleNotesFragment.class.getSimpleName();

    /**
     * Create help pages for the home page.
     * @return home pages
     */
    private List<Fragment> createHomePages () {

        // Each call builds new HelpPageFragment instances, so every tap in onItemClick hands the
        // new HelpContainerFragment its own pages instead of ones already added elsewhere.
        // getString needs this fragment attached to a context, which holds while it handles taps.
        List<Fragment> pages = new ArrayList<> (5);

        // Each page pairs a title string with a raw resource; the order of the add calls is the
        // order of the list passed to setPages.
        HelpPageFragment mainPage1 = new HelpPageFragment();
        mainPage1.setPageTitle(getString(R.string.help_home_page_1));
        mainPage1.setPageRawResource(R.raw.main_page_account);
        pages.add(mainPage1);


        HelpPageFragment mainPage2 = new HelpPageFragment();
        mainPage2.setPageTitle(getString(R.string.help_home_page_2));
        mainPage2.setPageRawResource(R.raw.main_page_account_top_section_selected);
        pages.add(mainPage2);


        HelpPageFragment helpMainPage3 = new HelpPageFragment();
        helpMainPage3.setPageTitle(getString(R.string.help_home_page_3));
        helpMainPage3.setPageRawResource(R.raw.main_page_account_bottom_selected);
        pages.add(helpMainPage3);


        HelpPageFragment helpMainPage4 = new HelpPageFragment();
        helpMainPage4.setPageTitle(getString(R.string.help_home_page_4));
        helpMainPage4.setPageRawResource(R.raw.main_page_loan);
        pages.add(helpMainPage4);

        HelpPageFragment helpMainPage5 = new HelpPageFragment();
        helpMainPage5.setPageTitle(getString(R.string.help_home_page_5));
        helpMainPage5.setPageRawResource(R.raw.main_page_loan_bottom_selected);
        pages.add(helpMainPage5);

        return pages;
    }

    /**
     * Create help pages for the loan related pages.
     * @return loan related pages
     */
    private List<Fragment> createLoanPages () {

        // Six pages, built the same way as the home pages and added in the order setPages receives
        // them.
        List<Fragment> pages = new ArrayList<> (6);

        HelpPageFragment loanPage1 = new HelpPageFragment();
        loanPage1.setPageTitle(getString(R.string.help_loan_page_1));
        loanPage1.setPageRawResource(R.raw.loan_page);
        pages.add(loanPage1);

        HelpPageFragment loanPage2 = new HelpPageFragment();
        loanPage2.setPageTitle(getString(R.string.help_loan_page_2));
        loanPage2.setPageRawResource(R.raw.loan_page_top_selectd);
        pages.add(loanPage2);

        HelpPageFragment loanPage3 = new HelpPageFragment();
        // The third page is given a null title rather than a string, so whatever shows the title
        // receives null for the loan_details page.
        loanPage3.setPageTitle(null);
        loanPage3.setPageRawResource(R.raw.loan_details);
        pages.add(loanPage3);

        HelpPageFragment loanPage4 = new HelpPageFragment();
        loanPage4.setPageTitle(getString(R.string.help_loan_page_4));
        loanPage4.setPageRawResource(R.raw.loan_ins_pay);
        pages.add(loanPage4);

        HelpPageFragment loanPage5 = new HelpPageFragment();
        loanPage5.setPageTitle(getString(R.string.help_loan_page_5));
        loanPage5.setPageRawResource(R.raw.loan_transaction);
        pages.add(loanPage5);

        HelpPageFragment loanPage6 = new HelpPageFragment();
        loanPage6.setPageTitle(getString(R.string.help_loan_page_6));
        loanPage6.setPageRawResource(R.raw.loan_statement);
        pages.add(loanPage6);

        return pages;
    }

    /**
     * Create help pages for the navigation related pages.
     * @return navigation related pages
     */
    private List<Fragment> createNavigationPages () {

        // Three pages, each a title string plus a navigation drawer raw resource.
        List<Fragment> pages = new ArrayList<> (2);

        HelpPageFragment navPage1 = new HelpPageFragment();
        navPage1.setPageTitle(getString(R.string.help_navigation_page_1));
        navPage1.setPageRawResource(R.raw.navigation_drawer);
        pages.add(navPage1);

        HelpPageFragment navPage2 = new HelpPageFragment();
        navPage2.setPageTitle(getString(R.string.help_navigation_page_2));
        navPage2.setPageRawResource(R.raw.navigation_drawer_top_selected);
        pages.add(navPage2);

        HelpPageFragment navPage3 = new HelpPageFragment();
        navPage3.setPageTitle(getString(R.string.help_navigation_page_3));
        navPage3.setPageRawResource(R.raw.navigation_drawer_bottom_selected);
        pages.add(navPage3);

        return pages;
    }

    /**
     * Create help pages for the account related pages.
     * @return account related pages
     */
    private List<Fragment> createAccountPages () {

        // Nine pages, added in the order setPages receives them; the account and statement pages
        // all follow the same title plus raw resource pattern.
        List<Fragment> pages = new ArrayList<> (9);

        HelpPageFragment accountPage1 = new HelpPageFragment();
        accountPage1.setPageTitle(getString(R.string.help_account_page_1));
        accountPage1.setPageRawResource(R.raw.account_page);
        pages.add(accountPage1);

        HelpPageFragment accountPage2 = new HelpPageFragment();
        accountPage2.setPageTitle(getString(R.string.help_account_page_2));
        accountPage2.setPageRawResource(R.raw.account_page_top_selected);
        pages.add(accountPage2);

        HelpPageFragment accountPage3 = new HelpPageFragment();
        accountPage3.setPageTitle(getString(R.string.help_account_page_3));
        accountPage3.setPageRawResource(R.raw.account_details);
        pages.add(accountPage3);

        HelpPageFragment accountPage4 = new HelpPageFragment();
        accountPage4.setPageTitle(getString(R.string.help_account_page_4));
        accountPage4.setPageRawResource(R.raw.account_details_2);
        pages.add(accountPage4);

        HelpPageFragment accountPage5 = new HelpPageFragment();
        accountPage5.setPageTitle(getString(R.string.help_account_page_5));
        accountPage5.setPageRawResource(R.raw.account_transfer);
        pages.add(accountPage5);

        HelpPageFragment accountPage6 = new HelpPageFragment();
        accountPage6.setPageTitle(getString(R.string.help_account_page_6));
        accountPage6.setPageRawResource(R.raw.recent_statement);
        pages.add(accountPage6);

        HelpPageFragment accountPage7 = new HelpPageFragment();
        accountPage7.setPageTitle(getString(R.string.help_account_page_7));
        accountPage7.setPageRawResource(R.raw.account_statement);
        pages.add(accountPage7);

        HelpPageFragment accountPage8 = new HelpPageFragment();
        accountPage8.setPageTitle(getString(R.string.help_account_page_8));
        accountPage8.setPageRawResource(R.raw.statement_filter);
        pages.add(accountPage8);

        HelpPageFragment accountPage9 = new HelpPageFragment();
        accountPage9.setPageTitle(getString(R.string.help_account_page_9));
        accountPage9.setPageRawResource(R.raw.account_ins_pay);
        pages.add(accountPage9);

        return pages;
    }

    /**
     * Create help pages for the notebook related pages.
     * @return notebook related pages
     */
    private List<Fragment> createNotebookPages () {

        // Six pages, all using notebook title strings and notebook raw resources despite the local
        // variable names.
        List<Fragment> pages = new ArrayList<> (4);

        HelpPageFragment currencyPage1 = new HelpPageFragment();
        currencyPage1.setPageTitle(getString(R.string.help_notebook_page_1));
        currencyPage1.setPageRawResource(R.raw.notebook);
        pages.add(currencyPage1);

        HelpPageFragment currencyPage2 = new HelpPageFragment();
        currencyPage2.setPageTitle(getString(R.string.help_notebook_page_2));
        currencyPage2.setPageRawResource(R.raw.notebook_search);
        pages.add(currencyPage2);

        HelpPageFragment currencyPage3 = new HelpPageFragment();
        currencyPage3.setPageTitle(getString(R.string.help_notebook_page_3));
        currencyPage3.setPageRawResource(R.raw.notebook_new_contact);
        pages.add(currencyPage3);

        HelpPageFragment currencyPage4 = new HelpPageFragment();
        currencyPage4.setPageTitle(getString(R.string.help_notebook_page_4));
        currencyPage4.setPageRawResource(R.raw.notebook_info_contact);
        pages.add(currencyPage4);


        HelpPageFragment currencyPage5 = new HelpPageFragment();
        currencyPage5.setPageTitle(getString(R.string.help_notebook_page_5));
        currencyPage5.setPageRawResource(R.raw.notebook_edit_contact);
        pages.add(currencyPage5);

        HelpPageFragment currencyPage6 = new HelpPageFragment();
        currencyPage6.setPageTitle(getString(R.string.help_notebook_page_6));
        currencyPage6.setPageRawResource(R.raw.notebook_add_info_contact);
        pages.add(currencyPage6);

        return pages;
    }

    /**
     * Create help pages for the support related pages.
     * @return support related pages
     */
    private List<Fragment> createSupportPages () {

        // Two pages, opened by section code 64 in onItemClick.
        List<Fragment> pages = new ArrayList<> (2);

        HelpPageFragment currencyPage1 = new HelpPageFragment();
        currencyPage1.setPageTitle(getString(R.string.help_support_page_1));
        currencyPage1.setPageRawResource(R.raw.support_page);
        pages.add(currencyPage1);

        HelpPageFragment currencyPage2 = new HelpPageFragment();
        currencyPage2.setPageTitle(getString(R.string.help_support_page_2));
        currencyPage2.setPageRawResource(R.raw.support_top_selected);
        pages.add(currencyPage2);

        return pages;
    }

    /**
     * Create help pages for the about bank related pages.
     * @return about bank related pages
     */
    private List<Fragment> createAboutPages () {

        // A single page, so setPages gets a one-element list for section code 65.
        List<Fragment> pages = new ArrayList<> (1);

        HelpPageFragment helpPageFragment = new HelpPageFragment();
        helpPageFragment.setPageTitle(getString(R.string.help_about_page));
        helpPageFragment.setPageRawResource(R.raw.about_page);
        pages.add(helpPageFragment);

        return pages;
    }

    /**
     * Create help pages for the about developer related pages.
     * @return about developer related pages
     */
    private List<Fragment> createAboutDeveloperPages () {

        List<Fragment> pages = new ArrayList<> (1);

        // One local is reassigned for each of the three pages; each add stores the current
        // instance before the next reassignment, so the list holds three distinct fragments.
        HelpPageFragment helpPageFragment;

        helpPageFragment = new HelpPageFragment();
        helpPageFragment.setPageTitle(getString(R.string.help_about_valdelix_page_1));
        helpPageFragment.setPageRawResource(R.raw.navigation_valdelix_focus);
        pages.add(helpPageFragment);


        helpPageFragment = new HelpPageFragment();
        helpPageFragment.setPageTitle(getString(R.string.help_about_valdelix_page_2));
        helpPageFragment.setPageRawResource(R.raw.about_valdelix_page);
        pages.add(helpPageFragment);


        helpPageFragment = new HelpPageFragment();
        helpPageFragment.setPageTitle(getString(R.string.help_about_valdelix_page_3));
        helpPageFragment.setPageRawResource(R.raw.about_valdelix_rating_focus);
        pages.add(helpPageFragment);


        return pages;
    }

    /**
     * This method assigns this fragment to its parent fragment.
     */
    private void registerWithParent () {
        // The cast assumes the parent is a BasicDialogFragment; a null parent or a parent of
        // another type throws here, so this fragment must only be added as a child of that dialog.
        BasicDialogFragment parent = (BasicDialogFragment) getParentFragment();
        // Registers this fragment so the dialog can call onBack.
        parent.setBackListener(SimpleNotesFragment.this);
    }

    /**
     * This method is used to initialize the list.
     * @param mainView
     * Main view of the fragment.
     */
    private void setupRecyclerView (@NonNull View mainView) {

        // Looks the list up in the view just inflated, so this must run after inflation in
        // onCreateView.
        RecyclerView recyclerView = mainView.findViewById(R.id.recyclerView);

        /**
         * Helping list of the app.
         */
        ArrayList items = ServiceMenuItem.getSimpleNoteMenu(getContext());
        // Styles the menu items before the adapter is created, so rows are bound with the white
        // background, milky_70 text and colorPrimaryDark accent; the list is a raw ArrayList,
        // which is why applyItemStyle takes Object and casts each item to ServiceMenuItem.
        ReceiptUtils.forEachSafely(items, item -> applyItemStyle(item));

        // The adapter is given this fragment as its click listener, so a tapped row arrives in
        // onItemClick as a section code.
        HelpAdapter adapter = new HelpAdapter(getContext(), items);
        adapter.setItemClickListener(SimpleNotesFragment.this);
        recyclerView.setAdapter(adapter);

        // LinearLayoutManager lays rows out vertically by default; without a layout manager the
        // RecyclerView would show no rows.
        LinearLayoutManager lm = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(lm);
    }

    /**
     * Apply style to the tab items.
     */
    private static void applyItemStyle (@NonNull Object tabItem) {

        ((ServiceMenuItem) tabItem).setBackgroundColor(R.color.white)
                                .setTextColor(R.color.milky_70)
                                .setAccentColor(R.color.colorPrimaryDark);
    }

    /**
     * Registers with the parent before inflating, so the back listener is in place before the list
     * can deliver any tap; the layout is inflated with attachToRoot false because the fragment
     * manager attaches the returned view itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        registerWithParent();

        // Inflate the layout for this fragment
        View mainView = inflater.inflate(R.layout.fragment_simple_notes, container, false);
        setupRecyclerView(mainView);

        return mainView;
    }

    /**
     * Section codes 60 to 67 each pick one page builder, one dialog title and one
     * TransferNavigator step value; for example 63 builds the six loan pages, sets the loans title
     * and marks step 8. Any other code reaches default, where the begun transaction is never
     * committed and nothing changes.
     */
    @Override
    public void onItemClick(int sectionNumber) {
        BasicDialogFragment parent = (BasicDialogFragment) getParentFragment();

        HelpContainerFragment helpFragment = new HelpContainerFragment();
        // Uses the parent's child fragment manager because fragment_container belongs to the
        // dialog, not to this fragment; the same transaction object is shared by every case below.
        FragmentTransaction ft = getParentFragment().getChildFragmentManager().beginTransaction();

        // Each section code opens the help pages of one part of the app
        switch (sectionNumber) {
            case 60: {
                helpFragment.setPages(createHomePages());
                parent.setDialogTitle(getString(R.string.simple_note_frag_home));

                // Replacing the container and adding the transaction to the back stack under
                // HelpContainerFragment.TAG lets a back press pop it and show the previous content
                // again; commit is asynchronous, so the swap happens after this method returns.
                ft.replace(R.id.fragment_container, helpFragment)
                        .addToBackStack(HelpContainerFragment.TAG)
                        .commit();

                // Each case passes its own step value: 1, 2, 4, 8, 32, 1024, 2048 and 16 for codes
                // 60 to 67, each a different power of two.
                TransferNavigator.markStep(getContext(), 1);
                break;
            }
            case 61: {
                helpFragment.setPages(createNavigationPages());
                parent.setDialogTitle(getString(R.string.simple_note_frag_list));

                ft.replace(R.id.fragment_container, helpFragment)
                        .addToBackStack(HelpContainerFragment.TAG)
                        .commit();

                TransferNavigator.markStep(getContext(), 2);
                break;
            }
            case 62: {
                helpFragment.setPages(createAccountPages());
                parent.setDialogTitle(getString(R.string.simple_note_frag_accounts));

                ft.replace(R.id.fragment_container, helpFragment)
                        .addToBackStack(HelpContainerFragment.TAG)
                        .commit();

                TransferNavigator.markStep(getContext(), 4);
                break;
            }
            case 63: {
                helpFragment.setPages(createLoanPages());
                parent.setDialogTitle(getString(R.string.simple_note_frag_loans));

                ft.replace(R.id.fragment_container, helpFragment)
                        .addToBackStack(HelpContainerFragment.TAG)
                        .commit();

                TransferNavigator.markStep(getContext(), 8);
                break;
            }
            case 64: {
                helpFragment.setPages(createSupportPages());

                parent.setDialogTitle(getString(R.string.simple_note_frag_support));

                ft.replace(R.id.fragment_container, helpFragment)
                        .addToBackStack(HelpContainerFragment.TAG)
                        .commit();

                TransferNavigator.markStep(getContext(), 32);
                break;
            }
            case 65: {
                helpFragment.setPages(createAboutPages());

                parent.setDialogTitle(getString(R.string.simple_note_frag_about));

                ft.replace(R.id.fragment_container, helpFragment)
                        .addToBackStack(HelpContainerFragment.TAG)
                        .commit();

                TransferNavigator.markStep(getContext(), 1024);
                break;
            }
            case 66: {
                helpFragment.setPages(createAboutDeveloperPages());

                parent.setDialogTitle(getString(R.string.simple_note_frag_about_valdelix));

                ft.replace(R.id.fragment_container, helpFragment)
                        .addToBackStack(HelpContainerFragment.TAG)
                        .commit();

                TransferNavigator.markStep(getContext(), 2048);
                break;
            }
            case 67: {
                helpFragment.setPages(createNotebookPages());

                parent.setDialogTitle(getString(R.string.simple_note_frag_notebook));

                ft.replace(R.id.fragment_container, helpFragment)
                        .addToBackStack(HelpContainerFragment.TAG)
                        .commit();

                TransferNavigator.markStep(getContext(), 16);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Reached through the listener set in registerWithParent; resets the dialog title that each
     * onItemClick case overwrote back to the simple notes title, and like the other callbacks
     * needs the parent to be a BasicDialogFragment.
     */
    @Override
    public void onBack() {
        BasicDialogFragment parent = (BasicDialogFragment) getParentFragment();
        parent.setDialogTitle(getString(R.string.help_service_simple_notes));
    }
}
