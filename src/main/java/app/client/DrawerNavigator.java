/*
 * Builds and drives a screen's navigation drawer: six fixed image buttons plus a grid of menu
 * items filtered by permission, with every tap sent to one handler object. Each screen makes its
 * own instance, but the button map, the menu list, the application context and the current and
 * previous selection are static. That lets the highlighted button and the "already here" checks
 * carry over from one screen to the next. The constructor checks that the drawer views exist, then
 * builds the menu list before binding the views, because the adapter is given that list. A tap
 * closes the drawer, then opens an activity or dialog and records the new selection, which
 * restyles the affected buttons.
 */
package app.client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valdelix.activities.AboutActivity;
import com.valdelix.activities.AboutValdelixActivity;
import com.valdelix.activities.ContactsActivity;
import com.valdelix.activities.HelpActivity;
import com.valdelix.activities.LoginActivity;
import com.valdelix.activities.MainActivity;
import com.valdelix.activities.SettingsActivity;
import com.valdelix.activities.SupportActivity;
import com.valdelix.activities.TransferActivity;
import com.valdelix.fragment.BasicDialogFragment;
import com.valdelix.fragment.LoanServiceDialogFragment;
import com.valdelix.fragment.ShetabServicesFragment;
import com.eshqabad.mobilebank.R;

import app.common.ReceiptUtils;
import app.model.NavItem;
import app.transfer.LostCardFragment;
import app.model.PermissionManager;
import app.pager.BottomNavAdapter;

import java.util.ArrayList;

public class DrawerNavigator implements View.OnClickListener, BottomNavAdapter.OnNavItemClickListener {


    public static final String logTag = DrawerNavigator.class.getSimpleName();
    //region Variables
    private static int selectedButtonId;
    /**
     * Selection ids share one int space: they are either a button view id from onClick or a menu
     * item id (5, 7 or 9) from onItemClick. Both fields start at 0.
     */
    private static int previousButtonId;
    /**
     * The application context is kept instead of the activity, so this static field outlives each
     * screen. Only the first instance sets it.
     */
    private static Context appContext;
    /**
     * Keyed by button view id. Every bindViews call clears and refills it, so it holds only the
     * latest screen's buttons.
     */
    private static SparseArray<ImageButton> navButtons;
    /**
     * Each constructor rebuilds this list, so a change in permissions shows up the next time a
     * screen builds its drawer.
     */
    private static ArrayList<NavItem> menuItems;
    private AppCompatActivity activity;


    /**
     * Both click handlers close this drawer before they navigate anywhere.
     */
    private DrawerLayout drawerLayout;
    //endregion

    //region Methods

    public DrawerNavigator(Context context) throws Exception {

        // Created once across all instances. bindViews empties it rather than replacing it, so
        // static readers keep the same map.
        if (navButtons == null)
            navButtons = new SparseArray<>(6);

        if (appContext == null)
            appContext = context.getApplicationContext();

        // A context that is not an AppCompatActivity fails here with ClassCastException, before
        // either view check runs.
        activity = (AppCompatActivity) context;

        // Both required views are checked up front. A screen without a drawer then fails in the
        // constructor with a logged message, not later on a null view.
        if (activity.findViewById(R.id.drawer_layout) == null) {
            Logger.errorWithTag(logTag, activity.getLocalClassName() + " does not contain Drawer Layout");
            throw new Exception("Drawer Layout not found!");
        }

        if (activity.findViewById(R.id.navigationView) == null) {
            Logger.errorWithTag(logTag, activity.getLocalClassName() + " does not contain navigationView");
            throw new Exception("Navigation view not found!");
        }

        // Order matters: bindViews passes menuItems to the adapter, so the list must be built
        // first.
        buildMenuItems();

        bindViews(activity);

    }

    private void buildMenuItems() {
        // Transfer (5), tutorial (7), about (9) and exit (10) are always added. Ids 11, 6 and 8
        // are added only when their permission is granted, so the list holds four to seven items
        // in this order. These ids are the values onItemClick switches on.
        menuItems = new ArrayList<>(7);
        menuItems.add(NavItem
                .create().setTitle(activity.getString(R.string.nav_transfer))
                .setId(5)
                .setIcon(R.drawable.ic_transfer_32));

        if (PermissionManager.getInstance().hasPermission("ShetabServices")) {
            menuItems.add(NavItem
                    .create().setTitle(activity.getString(R.string.nav_shetab_service))
                    .setId(11)
                    .setIcon(R.drawable.ic_shetab_operation));
        }

        if (PermissionManager.getInstance().hasPermission("QuickLoanInsPayment")) {
            menuItems.add(NavItem
                    .create().setTitle(activity.getString(R.string.nav_ins_payment))
                    .setId(6)
                    .setIcon(R.drawable.ic_installment_32)
                    .setHighlighted(true));
        }

        if (PermissionManager.getInstance().hasPermission("CardServices")) {
            menuItems.add(NavItem
                    .create().setTitle(activity.getString(R.string.nav_lost_card))
                    .setId(8)
                    .setIcon(R.drawable.ic_stolen_32));
        }

        menuItems.add(NavItem
                .create().setTitle(activity.getString(R.string.nav_tutorial))
                .setId(7)
                .setIcon(R.drawable.ic_help_32));

        menuItems.add(NavItem
                .create().setTitle(activity.getString(R.string.nav_about_valdelix))
                .setId(9).setIcon(R.drawable.ic_about_valdelix_gray));

        menuItems.add(NavItem
                .create().setTitle(activity.getString(R.string.nav_exit))
                .setId(10).setIcon(R.drawable.ic_exit_32));
    }

    private void bindViews(final Activity activity) {

        drawerLayout = activity.findViewById(R.id.drawer_layout);
        ImageButton btnAccount = activity.findViewById(R.id.btnAccount);
        ImageButton btnLoan = activity.findViewById(R.id.btnLoan);
        ImageButton btnSetting = activity.findViewById(R.id.btnSettings);
        ImageButton btnHelp = activity.findViewById(R.id.btnSupport);
        ImageButton btnAbout = activity.findViewById(R.id.btnSandugh);
        ImageButton btnContacts = activity.findViewById(R.id.btnContacts);

        // each screen has its own drawer: its buttons replace the last screen's
        navButtons.clear();
        navButtons.append(R.id.btnAccount, btnAccount);
        navButtons.append(R.id.btnLoan, btnLoan);
        navButtons.append(R.id.btnSettings, btnSetting);
        navButtons.append(R.id.btnContacts, btnContacts);
        navButtons.append(R.id.btnSandugh, btnAbout);
        navButtons.append(R.id.btnSupport, btnHelp);

        RecyclerView bottomRecyclerView = activity.findViewById(R.id.bottom_recycler);

        BottomNavAdapter adapter = new BottomNavAdapter(menuItems, activity);
        adapter.setListener(this);
        // Four columns: seven items fill one row of four and a second row of three, while four
        // items fill a single row.
        bottomRecyclerView.setLayoutManager(new GridLayoutManager(activity, 4));
        bottomRecyclerView.setAdapter(adapter);

        // All six buttons and the grid adapter report to this object, so onClick and onItemClick
        // handle every tap in the drawer.
        btnAccount.setOnClickListener(this);
        btnLoan.setOnClickListener(this);
        btnSetting.setOnClickListener(this);
        btnContacts.setOnClickListener(this);
        btnHelp.setOnClickListener(this);
        btnAbout.setOnClickListener(this);
    }

    public static int getSelectedButtonId() {
        return selectedButtonId;
    }

    // Remembers the previously selected button so its icon can be reset
    public static void setSelectedButton(int id) {
        // Calling this with the current id makes previous and selected equal. updateButtonIcons
        // resets that button first and then reapplies the selected look, so it stays highlighted.
        previousButtonId = getSelectedButtonId();
        selectedButtonId = id;
        updateButtonIcons();
    }

    public static void updateButtonIcons() {
        // Nothing to style until some instance has created the map.
        if (navButtons == null)
            return;

        // A lookup returns null for any id that is not one of the six button keys, such as the
        // starting 0 or a menu id like 5, and that side is skipped. So whenever a switch below
        // runs, it meets a matching case and resId is never left at 0.
        ImageButton preButton = navButtons.get(previousButtonId);
        ImageButton selectedButton = navButtons.get(getSelectedButtonId());


        // The previous button is reset before the selected one is styled. Reversing the order
        // would leave a re-selected button in the plain style.
        if (preButton != null) {
            preButton.setBackground(appContext.getResources().getDrawable(R.drawable.shape_circle));
            int resId = 0;
            switch (previousButtonId) {
                case R.id.btnAccount:
                    resId = R.drawable.ic_accounts_32;
                    break;
                case R.id.btnLoan:
                    resId = R.drawable.ic_loans_32;
                    break;
                case R.id.btnContacts:
                    resId = R.drawable.ic_contact_32;
                    break;
                case R.id.btnSandugh:
                    resId = R.drawable.ic_about_32;
                    break;
                case R.id.btnSettings:
                    resId = R.drawable.ic_settings_32;
                    break;
                case R.id.btnSupport:
                    resId = R.drawable.ic_support_32;
                    break;
            }
            preButton.setImageResource(resId);
        }

        if (selectedButton != null) {
            selectedButton.setBackground(appContext.getResources().getDrawable(R.drawable.shape_circle_selected));
            int resId = 0;
            switch (getSelectedButtonId()) {
                case R.id.btnAccount:
                    resId = R.drawable.ic_accounts_n;
                    break;
                case R.id.btnLoan:
                    resId = R.drawable.ic_loans_n;
                    break;
                case R.id.btnContacts:
                    resId = R.drawable.ic_contact_n;
                    break;
                case R.id.btnSandugh:
                    resId = R.drawable.ic_about_n;
                    break;
                case R.id.btnSettings:
                    resId = R.drawable.ic_settings_n;
                    break;
                case R.id.btnSupport:
                    resId = R.drawable.ic_support_n;
                    break;
            }
            selectedButton.setImageResource(resId);
        }
    }

    @Override
    public void onItemClick(int id) {
        // The drawer closes for every id, including unknown ones, which fall to default and do
        // nothing else.
        drawerLayout.closeDrawer(GravityCompat.START);
        Bundle bundle;
        switch (id) {
            default:
                break;
            case 5:
                // This guard keeps a second tap on the current destination from starting the
                // activity again. The selection is recorded only when an activity is actually
                // started.
                if (selectedButtonId != 5) {
                    Intent screenIntent = new Intent(activity, TransferActivity.class);
                    activity.startActivity(screenIntent);
                    setSelectedButton(5);
                }
                break;
            case 6:
                LoanServiceDialogFragment loanServiceDialogFragment = new LoanServiceDialogFragment();
                // Permission is checked again at tap time, even though buildMenuItems adds this
                // item only when the permission is granted.
                if (PermissionManager.getInstance().hasPermission("QuickLoanInsPayment")) {
                    bundle = new Bundle();
                    bundle.putInt("loan_service", 0);
                    loanServiceDialogFragment.setArguments(bundle);
                    loanServiceDialogFragment.show(activity.getSupportFragmentManager(), LoanServiceDialogFragment.TAG);
                } else {
                    Toast.makeText(activity, activity.getString(R.string.error_no_permission), Toast.LENGTH_SHORT).show();
                }
                break;
            case 7:
                if (selectedButtonId != 7) {
                    Intent helpIntent = new Intent(activity, HelpActivity.class);
                    activity.startActivity(helpIntent);
                    setSelectedButton(7);
                }
                break;

            case 8:
                if (PermissionManager.getInstance().hasPermission("CardServices")) {
                    BasicDialogFragment lostCardDialog = new BasicDialogFragment();
                    bundle = new Bundle();
                    bundle.putString("dialog_title", appContext.getString(R.string.nav_lost_card));
                    // The lost card screen is shown inside the generic dialog, with its title
                    // passed as the dialog_title argument.
                    lostCardDialog.setContentFragment(new LostCardFragment());
                    lostCardDialog.setArguments(bundle);
                    lostCardDialog.show(activity.getSupportFragmentManager(), BasicDialogFragment.TAG);
                } else {
                    ToastMessages.showToast(activity, appContext.getString(R.string.error_no_permission), false);
                }
                break;
            case 9:
                if (selectedButtonId != 9) {
                    Intent aboutValdelixIntent = new Intent(activity, AboutValdelixActivity.class);
                    activity.startActivity(aboutValdelixIntent);
                    setSelectedButton(9);
                }
                break;
            case 10:
                Intent loginIntent = new Intent(activity, LoginActivity.class);
                // NEW_TASK together with CLEAR_TASK removes every activity in the task before
                // login starts, so Back cannot return to an earlier screen. The selection is left
                // unchanged.
                loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(loginIntent);
                break;
            case 11:
                if (PermissionManager.getInstance().hasPermission("ShetabServices")) {
                    BasicDialogFragment basicDialogFragment = new BasicDialogFragment();
                    ShetabServicesFragment shetabServicesFragment = new ShetabServicesFragment();
                    bundle = new Bundle();
                    // Unlike case 8, this title is a literal string, not a string resource.
                    bundle.putString("dialog_title", "عملیات شتابی");
                    basicDialogFragment.setContentFragment(shetabServicesFragment);
                    basicDialogFragment.setArguments(bundle);
                    basicDialogFragment.show(activity.getSupportFragmentManager(), BasicDialogFragment.TAG);
                } else {
                    ToastMessages.showToast(activity, appContext.getString(R.string.error_no_permission), false);
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        drawerLayout.closeDrawer(GravityCompat.START);
        switch (view.getId()) {
            default:
                break;
            case R.id.btnAccount:
            case R.id.btnLoan:
                // When account or loan is already selected, this branch requires the activity to
                // be MainActivity and only switches its page (account 0, loan 1). Coming from any
                // other selection, for example Settings or a menu id such as 5, it restarts the
                // main screen with a slide animation instead.
                if (selectedButtonId == R.id.btnAccount || selectedButtonId == R.id.btnLoan) {
                    ((MainActivity) activity).selectPage(view.getId() == R.id.btnAccount ? 0 : 1);
                } else {
                    ReceiptUtils.restartToMain(activity, false);
                    activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                }
                // Unlike the other buttons, the selection is recorded in both branches, so
                // switching between account and loan moves the highlight even without a new
                // activity.
                setSelectedButton(view.getId());
                break;
            case R.id.btnSandugh:
                // Same guard as the menu items: tapping the selected button only closes the
                // drawer.
                if (selectedButtonId != R.id.btnSandugh) {
                    Intent aboutIntent = new Intent(activity, AboutActivity.class);
                    activity.startActivity(aboutIntent);
                    setSelectedButton(R.id.btnSandugh);
                }
                break;
            case R.id.btnSettings:
                if (selectedButtonId != R.id.btnSettings) {
                    Intent settingIntent = new Intent(activity, SettingsActivity.class);
                    activity.startActivity(settingIntent);
                    setSelectedButton(R.id.btnSettings);
                }

                break;
            case R.id.btnContacts:
                if (selectedButtonId != R.id.btnContacts) {
                    Intent intent = new Intent(activity, ContactsActivity.class);
                    activity.startActivity(intent);
                    setSelectedButton(R.id.btnContacts);
                }
                break;
            // The last button follows the same pattern: start the activity once, then record the
            // button so its icon switches to the selected style.
            case R.id.btnSupport:
                if (selectedButtonId != R.id.btnSupport) {
                    Intent supportIntent = new Intent(activity, SupportActivity.class);
                    activity.startActivity(supportIntent);
                    setSelectedButton(R.id.btnSupport);
                }

                break;

        }
    }
    //endregion
}
