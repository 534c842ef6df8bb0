/*
 * Lists help services and opens the chosen one in a dialog, while tracking reading time and
 * tutorial progress. initData loads the stored seconds total and progress before initViews shows
 * them, including a five-star rating. Opening a dialog starts a one-second ticker on timerHandler
 * that adds to timeSpent. Dismissing the dialog stops the ticker and refreshes the time, completed
 * steps and stars. onDestroy stops the ticker and writes timeSpent back to shared preferences, so
 * the total grows across visits.
 */
package com.valdelix.activities;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.transfer.ReleaseNotesFragment;

import com.valdelix.components.StarView;
import com.valdelix.fragment.BasicDialogFragment;
import com.valdelix.fragment.SimpleNotesFragment;
import com.valdelix.fragment.TransferHelpFragment;
import com.eshqabad.mobilebank.R;

import app.client.DrawerNavigator;

import app.model.ServiceMenuItem;

import app.common.ReceiptUtils;
import app.common.TransferNavigator;

import app.pager.HelpAdapter;

/**
 * This activity collects different help services, like Simple notes, Transfer help and so on.
 * Also it meddles with the {@link BasicDialogFragment} to display these help services.
 */
public class HelpActivity extends BaseActivity implements View.OnClickListener,
        HelpAdapter.ItemClickListener {

    /**
     * Logger tag
     */
    private static final String TAG = HelpActivity.class.getSimpleName();

    /**
     * The main drawer of this app
     */
    private DrawerLayout drawerLayout;
    /**
     * To display time that user spent reading through tutorial, etc.
     */
    private TextView timeLabel;
    /**
     * How many tutorial has the user visted?
     *
     * @see BasicDialogFragment
     * @see TransferHelpFragment
     */
    private TextView tutorialLabel;
    /**
     * User's stars are displayed using 5 {@link StarView}s.
     */
    private StarView starView1, starView2, starView3, starView4, starView5;

    /**
     * Holds user points, which is currently applied to drawn stars.
     */
    private int starCount;

    /**
     * Navigation drawer helper.
     */
    private DrawerNavigator drawerNavigator;

    /**
     * Posts the per-second tick.
     */
    private Handler timerHandler;
    /**
     * Runnable {@link Handler} that increments {@link #timeSpent} variable.
     *
     * @see #timeSpent
     */
    private Runnable timeTicker = new Runnable() {
        // Each run adds one second and reposts itself one second later, so counting continues
        // until removeCallbacks is called; it needs the timerHandler created in initData.
        @Override
        public void run() {
            timeSpent++;
            timerHandler.postDelayed(this, 1000);
        }
    };
    /**
     * Time user spent through tutorials, help screens, etc.
     *
     * @see HelpActivity#timeLabel
     * @see HelpActivity#timeTicker
     */
    private long timeSpent;

    /**
     * Draws selected stars.
     */
    private void updateStars() {
        // Each star stands for 20 points of starCount, and full stars are set to 100 while the
        // rest fills the next star in proportion; for example 47 fills stars 1 and 2, leaves 7,
        // and sets star 3 to (7 / 20.0) * 100 = 35, while 100 fills all five.
        StarView[] stars = {starView1, starView2, starView3, starView4, starView5};
        int currentValue = starCount, i = 0;
        while (currentValue >= 20) {
            // 20 is max of each star.
            stars[i++].setValue(100);
            currentValue -= 20;
        }
        // The partial step is skipped when nothing is left over, which includes the case where all
        // five stars are full and i is 5.
        if (currentValue > 0) {
            // Partially fill the next star
            stars[i].setValue((int) ((currentValue / 20.) * 100));
        }
    }

    /**
     * Initializes this activity's data
     */
    private void initData() {
        try {
            drawerNavigator = new DrawerNavigator(this);
            // The stored total defaults to 0 on first launch, and onDestroy writes back to the
            // same preferences file and key.
            timeSpent = getSharedPreferences("com.eshqabad.mobilebank", MODE_PRIVATE)
                    .getLong("time_spent", 0);
            starCount = TransferNavigator.getProgressPercent(this);
            timerHandler = new Handler();
        } catch (Exception e) {
            // A failure is only printed; any field not yet assigned keeps its default, so
            // timerHandler can stay null, which onDestroy checks for.
            e.printStackTrace();
        }
    }

    /**
     * Initializes this activity's views and variables.
     */
    private void initViews() {
        TextView toolbarTitle = findViewById(R.id.toolbarTitle);
        ImageButton btnBack = findViewById(R.id.action_back);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        timeLabel = findViewById(R.id.lbl_help_time);
        tutorialLabel = findViewById(R.id.lbl_tutorial_count);
        drawerLayout = findViewById(R.id.drawer_layout);
        starView1 = findViewById(R.id.star_view_1);
        starView2 = findViewById(R.id.star_view_2);
        starView3 = findViewById(R.id.star_view_3);
        starView4 = findViewById(R.id.star_view_4);
        starView5 = findViewById(R.id.star_view_5);

        toolbarTitle.setText(getString(R.string.title_activity_help));
        btnBack.setOnClickListener(this);

        HelpAdapter helpAdapter = new HelpAdapter(this, ServiceMenuItem.getHelpServices(this));
        helpAdapter.setItemClickListener(this);
        recyclerView.setAdapter(helpAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        timeLabel.setText(ReceiptUtils.formatTime(timeSpent, true));
        // The labels and stars start from the values initData loaded: saved seconds, the count of
        // completed steps, and progress as starCount.
        tutorialLabel.setText(TransferNavigator.countCompletedSteps(this) + "");
        updateStars();
    }

    @Override
    public void onItemClick(int position) {
        // Don't let multiple dialog fragments show.
        if (getSupportFragmentManager().findFragmentByTag(BasicDialogFragment.TAG) != null)
            return;
        BasicDialogFragment dialog = new BasicDialogFragment();
        dialog.setDismissListener(this);
        Fragment currentFragment = null;
        Bundle currentArgs = new Bundle();
        // Positions 50, 51 and 53 each pick a dialog title and content fragment, while 52 returns
        // before anything is shown or the timer starts.
        switch (position) {
            case 50:
                currentArgs.putString("dialog_title",
                        getString(R.string.help_service_simple_notes));
                currentFragment = new SimpleNotesFragment();
                break;

            case 51:
                currentArgs.putString("dialog_title",
                        getString(R.string.help_service_transfer));
                currentFragment = new TransferHelpFragment();
                break;

            case 52:
                return;

            case 53:
                currentArgs.putString("dialog_title",
                        getString(R.string.help_service_release_notes));
                currentFragment = new ReleaseNotesFragment();
                break;
        }
        dialog.setContentFragment(currentFragment);
        dialog.setArguments(currentArgs);
        dialog.show(getSupportFragmentManager(), BasicDialogFragment.TAG);
        // Counting begins only once the dialog is shown, and onDismissed removes the ticker again.
        timerHandler.postDelayed(timeTicker, 1000);
    }

    @Override
    public void onBackPressed() {
        // An open drawer is closed first; otherwise the app returns to the main screen through
        // restartToMain with the slide-left transition.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            ReceiptUtils.restartToMain(this, false);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_back: {
                // The toolbar button only toggles the drawer on this screen, unlike the
                // mode-dependent button in ContactsActivity.
                if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    drawerLayout.closeDrawer(GravityCompat.START);
                } else {
                    drawerLayout.openDrawer(GravityCompat.START);
                }
            }
            break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
        setContentView(R.layout.activity_help);

        initData();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The ticker is removed before saving so nothing counts after destruction; apply writes
        // the preference asynchronously.
        if (timerHandler != null)
            timerHandler.removeCallbacks(timeTicker);
        getSharedPreferences("com.eshqabad.mobilebank", MODE_PRIVATE).edit()
                .putLong("time_spent", timeSpent).apply();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ReceiptUtils.noOp(this);
    }

    @Override
    public void onDismissed() {
        // When isTimeUp reports true, the base handling runs; otherwise the ticker stops and the
        // time, step count and stars are refreshed, since progress may have changed while the
        // dialog was open.
        if (super.isTimeUp()) {
            super.onDismissed();
        } else {
            timerHandler.removeCallbacks(timeTicker);
            timeLabel.setText(ReceiptUtils.formatTime(timeSpent, true));

            starCount = TransferNavigator.getProgressPercent(this);
            tutorialLabel.setText(TransferNavigator.countCompletedSteps(this) + "");
            updateStars();
        }
    }
}
