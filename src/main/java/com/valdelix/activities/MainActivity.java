/*
 * Hosts the main screen: a swipeable pager of two summary pages, account summary and loan list,
 * with a matching detail fragment shown in a separate container. Page index ties the two lists
 * together, so summaryFragments and detailFragments must stay in the same order. For example,
 * selecting page 1 sets the loan title, marks the loan drawer button and swaps in detail fragment
 * 1. onCreate must run initFragments before initViews, because the pager adapter and the first
 * detail transaction read those lists. The toolbar holds refresh and drawer toggles, and back
 * presses either close the drawer or ask to exit.
 */
package com.valdelix.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import app.client.ApiTasks;
import app.client.AppSettings;
import app.client.DrawerNavigator;
import app.client.ItemCache;
import app.common.AppSession;
import app.common.ReceiptUtils;
import app.model.ShebaInfo;
import app.pager.FragmentListPagerAdapter;
import app.transfer.AccountDetailsFragment;
import app.transfer.AccountSummaryFragment;
import app.transfer.LoanListFragment;
import app.transfer.LoanSummaryFragment;

import com.valdelix.fragment.WelcomeDialogFragment;
import com.eshqabad.mobilebank.R;
import com.selrovan.PageIndicatorView;

import app.pager.PageRefreshable;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity
        implements
            ApiTasks.SimpleListListener,
            ViewPager.OnPageChangeListener,
            AccountSummaryFragment.AccountSummaryListener,
            LoanListFragment.LoanListListener,
            View.OnClickListener {

    /**
     * Simple name of this class.
     */
    public static final String CLASS_TAG = MainActivity.class.getSimpleName();
    
    /**
     * List of summary fragments.
     */
    private List<Fragment> summaryFragments;
    
    /**
     * List of detail fragments.
     */
    private List<Fragment> detailFragments;
    
    /**
     * Whether or not the view is ready.
     */
    private boolean isReady;
    
    /**
     * Created in initFragments with this activity; the drawer selection itself is kept through
     * DrawerNavigator's static methods, read in onStart and set in onPageSelected to keep the
     * drawer in step with the pager.
     */
    private DrawerNavigator drawerNavigator;
    
    /**
     * Drawer layout as the sliding menu.
     */
    private DrawerLayout drawerLayout;
    
    /**
     * Read in initFragments to decide whether the welcome dialog is added.
     */
    private AppSettings appSettings;
    
    /**
     * ViewPager to show the lists.
     */
    private ViewPager contentPager;
    
    /**
     * Page indicator for the ViewPager.
     */
    private PageIndicatorView pagerIndicator;
    
    /**
     * Activity title.
     */
    private TextView titleView;
    
    /**
     * Share action.
     */
    private ImageButton shareButton;
    
    /**
     * Back action.
     */
    private ImageButton backButton;
    
    /**
     * Refresh action.
     */
    private ImageButton refreshButton;
    
    /**
     * Initializes the fragments.
     */
    private void initFragments() {

        // Any exception here is only printed, so onCreate still goes on to initViews with whatever
        // fields were assigned before the failure.
        try {
            // Summary fragments
            summaryFragments = new ArrayList<>(2);
            AccountSummaryFragment accountSummary = new AccountSummaryFragment();
            LoanListFragment loanList = new LoanListFragment();

            // Both summary fragments report list resets back to this activity, which then reloads
            // the matching detail fragment in onAccountListReset and onListReset.
            accountSummary.setListener(this);
            loanList.setListener(this);

            // Position in this list is the pager page index: 0 is the account page, 1 the loan
            // page.
            summaryFragments.add(accountSummary);
            summaryFragments.add(loanList);

            // Detail fragments
            detailFragments = new ArrayList<>(2);
            // Same order as summaryFragments, so detail fragment i belongs to page i;
            // onAccountListReset and onListReset cast by these indices.
            detailFragments.add(new AccountDetailsFragment());
            detailFragments.add(new LoanSummaryFragment());

            drawerNavigator = new DrawerNavigator(this);

            ItemCache.fetchItems();

            isReady = true;
            appSettings = new AppSettings(this);
            // The welcome dialog is added as a fragment without a container, and only when the
            // stored setting asks for it.
            if (isReady && appSettings.isShowWelcomeDialog()) {
                getSupportFragmentManager().beginTransaction().add(new WelcomeDialogFragment(), WelcomeDialogFragment.TAG).commit();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Initializes the views.
     */
    private void initViews() {

        // Setup content
        titleView = findViewById(R.id.toolbarTitle);
        // The pager starts on the account page, so the title starts on the account text.
        titleView.setText(getString(R.string.account_title));

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The custom toolbarTitle view shows the title instead of the action bar's own.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        shareButton = findViewById(R.id.action_share);
        shareButton.setVisibility(View.INVISIBLE);

        backButton = findViewById(R.id.action_back);
        refreshButton = findViewById(R.id.action_refresh);
        drawerLayout = findViewById(R.id.drawer_layout);

        // ViewPager
        FragmentListPagerAdapter pagerAdapter = new FragmentListPagerAdapter(getSupportFragmentManager(),
                summaryFragments);
        contentPager = findViewById(R.id.main_list_viewPager);
        contentPager.setAdapter(pagerAdapter);

        // Page indicator
        pagerIndicator = findViewById(R.id.pager_indicator);
        pagerIndicator.setViewPager(contentPager);
        // Page changes arrive in onPageSelected, which updates the title, drawer selection and
        // detail fragment.
        contentPager.setOnPageChangeListener(this);

        // The loaded list comes back through onListLoaded.
        new ApiTasks.SimpleListTask(this)
                .execute();

        // Shown directly because ViewPager only reports onPageSelected when the current item
        // changes, so page 0 at start would otherwise have no detail fragment.
        showDetailFragment(0);

        // The toolbar back button opens or closes the start drawer rather than leaving the screen.
        backButton.setOnClickListener(this::toggleDrawer);

        refreshButton.setVisibility(View.VISIBLE);
        refreshButton.setOnClickListener(this);
    }

    private void toggleDrawer(View view) {
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        }
        else {
            drawerLayout.openDrawer(Gravity.START);
        }
    }

    
    /**
     * Shows the detail fragment at the given index.
     *
     * @param idx index of the detail fragment
     */
    private void showDetailFragment(int idx) {

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Index 0 slides in from the left and any other index from the right; replace drops
        // whatever detail fragment was in the container.
        if (idx == 0) {
            fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left);
        } else {
            fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right);
        }
        fragmentTransaction.replace(R.id.summary_fragment_container,
                detailFragments.get(idx))
                .commit();
    }



    /* (non-Javadoc)
     * @see SimpleListListener#onListLoaded(List)
     */
    @Override
    public void onListLoaded(List<ShebaInfo> shebaInfos) {
        // Kept in the shared session rather than on this activity.
        AppSession.shebaInfos = shebaInfos;
    }
    
    /* (non-Javadoc)
     * @see AccountSummaryListener onAccountListReset()
     */
    @Override
    public void onAccountListReset() {
        ((AccountDetailsFragment) detailFragments.get(0)).reload();
    }

    @Override
    public void onListReset() {
        ((LoanSummaryFragment) detailFragments.get(1)).reload();
    }


    /**
     * Selecting a page in overview.
     *
     * @param idx index of the page
     */
    public void selectPage(int idx) {
        // Smooth-scrolls to the page; onPageSelected follows only if idx differs from the current
        // page.
        contentPager.setCurrentItem(idx, true);
    }

    /* (non-Javadoc)
     * @see ViewPager.OnPageChangeListener
     */
    @Override
    public void onPageSelected(int position) {
        // Positions other than 0 and 1 leave the title and drawer untouched but still reach
        // showDetailFragment, which needs a matching detail index.
        switch (position) {
        case 0:
            titleView.setText(getString(R.string.account_title));
            DrawerNavigator.setSelectedButton(R.id.btnAccount);
            break;
        case 1:
            titleView.setText(getString(R.string.loan_title));
            DrawerNavigator.setSelectedButton(R.id.btnLoan);
            break;
        default:
            break;
        }
        showDetailFragment(position);
    }
    
    /* (non-Javadoc)
     * @see ViewPager.OnPageChangeListener onPageScrolled()
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Do nothing
    }
    
    /* (non-Javadoc)
     * @see ViewPager.OnPageChangeListener
     */
    @Override
    public void onPageScrollStateChanged(int state) {
        // Do nothing
    }

    /* (non-Javadoc)
     * @see  Activity onBackPressed()
     */
    @Override
    public void onBackPressed() {
        // An open drawer takes the back press; only with it closed is the exit prompt shown.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        }
        else {
            // Both buttons share exitDialogListener, which acts only on the positive button; the
            // negative button just lets the dialog close.
            new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.exit_message))
                    .setPositiveButton(getString(R.string.yes), exitDialogListener)
                    .setNegativeButton(R.string.no, exitDialogListener)
                    .show();
        }
    }
    
    /* (non-Javadoc)
     * @see View.OnClickListener onClick()
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.action_refresh:
            // Each summary fragment that implements PageRefreshable gets the action_refresh event;
            // the others are skipped.
            for (Fragment f : summaryFragments) {
                if (f instanceof PageRefreshable) {
                    ((PageRefreshable)f).onEvent("action_refresh");
                }
            }
            break;
        default:
            break;
        }
    }
    
    /**
     * This is the listener for the exit dialog.
     */
    private DialogInterface.OnClickListener exitDialogListener =
            this::onExitDialogClick;
    
    /* (non-Javadoc)
     * @see Activity onCreate()
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A start time of zero or less means no session has begun, so the app is sent back to the
        // main entry; the setup below still runs in this call.
        if (AppSession.getStartTime() <= 0) {
            ReceiptUtils.restartToMain(this, true);
        }
        
        setContentView(R.layout.activity_main);
        // initFragments must run first: initViews hands summaryFragments to the pager adapter and
        // shows detail fragment 0.
        initFragments();
        
        initViews();
    }
    
    /* (non-Javadoc)
     * @see Activity onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
        ReceiptUtils.noOp(this);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);

    }
    
    /* (non-Javadoc)
     * @see Activity onSaveInstanceState()
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Marks the view as no longer ready once state has been saved.
        isReady = false;
    }
    
    /* (non-Javadoc)
     * @see Activity onStart()
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        // Restores the page from the drawer's static selection: the account id or an unset id of 0
        // selects page 0, the loan id selects page 1, and any other id leaves the pager as it is.
        // Example: after the loan button was chosen, returning here scrolls to page 1.
        if (DrawerNavigator.getSelectedButtonId() == R.id.btnAccount
                || DrawerNavigator.getSelectedButtonId() == 0) {
            selectPage(0);
            DrawerNavigator.setSelectedButton(R.id.btnAccount);
        } else if (DrawerNavigator.getSelectedButtonId() == R.id.btnLoan) {
            selectPage(1);
            DrawerNavigator.setSelectedButton(R.id.btnLoan);
        }
    }

    /**
     * Click events for the exit dialog
     *
     * @param dialog the current showing dialog
     * @param which index of the buttons in dialog
     */
    private void onExitDialogClick(DialogInterface dialog, int which) {
        // Only the positive button restarts to the main entry; any other button falls through and
        // the dialog closes.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            ReceiptUtils.restartToMain(this, true);
        }
    }

}
