/*
 * A screen that lists the transfer services and shows the client's transfer limits and transferred
 * totals. Tapping a list row opens a BasicDialogFragment that hosts the matching transfer
 * fragment. onStart launches two ApiTasks: shaparakTask reports limits to onLimitLoaded, and
 * onlineTask reports totals through onTotalLoading and onTotalLoaded. While the total loads,
 * pollRunnable animates dots in the total label every 500 ms. Once both results have arrived,
 * updateChart draws the split between the total and the limits. onStop cancels both tasks, and
 * onResultShown starts a fresh total task after the previous one has finished.
 */
package com.valdelix.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.transfer.CardTransferFragment;
import app.transfer.OnlineTransferFragment;
import app.transfer.TransferBranchFragment;

import app.client.ApiTasks;
import app.client.DrawerNavigator;

import app.model.AmountSummary;
import app.model.PaymentLimits;
import app.model.ServiceMenuItem;

import app.common.AppSession;
import app.common.ReceiptUtils;

import app.pager.HelpAdapter;

import callback.ActivityCallbacks;

import com.valdelix.components.CircleChart;
import com.valdelix.fragment.BasicDialogFragment;
import com.eshqabad.mobilebank.R;

/**
 * This Activity shows all kinds of transfers that client can make.
 *
 */

public class TransferActivity extends BaseActivity implements HelpAdapter.ItemClickListener, ApiTasks.TransferLimitListener, ApiTasks.TotalTransferListener, ActivityCallbacks{

    /**
     * Also used as the dialog's fragment tag, so onItemClick can tell that a dialog is already
     * showing.
     */
    public static final String TAG = TransferActivity.class.getSimpleName();

    private TextView onlineMaxAmountView, shaparakMaxAmountView, totalOnlineView;
    private DrawerNavigator drawerNavigator;
    private DrawerLayout drawerLayout;
    private CircleChart circleChart;
    private ApiTasks.OnlineTransferLimitTask shaparakTask;
    private ApiTasks.TotalTransferTask onlineTask;
    /**
     * Set by onLimitLoaded and onTotalLoaded; updateChart draws only when both are true.
     */
    private boolean shaparakLoaded, onlineLoaded;
    /**
     * onlineTotal is the sum of the two summary amounts, and shaparakTotal is the sum of the two
     * maximum limits; the chart is built from both.
     */
    private long onlineTotal, shaparakTotal;
    private Handler handler;
    /**
     * Placeholder text for the total label; advanceDots cycles it through "", ".", "..", "...".
     */
    private String dots = "";


    /**
     * Both tasks are created here with the client id cast to int, and onStart reads their status,
     * so this must run before onStart. An exception is only printed, so any field assigned after
     * the throwing step stays null.
     */
    private void initHelpers() {
        try {
            drawerNavigator = new DrawerNavigator(this);
            DrawerNavigator.setSelectedButton(5);
            onlineTask = new ApiTasks.TotalTransferTask(this, (int)AppSession.getClientId());
            shaparakTask = new ApiTasks.OnlineTransferLimitTask( this, (int)AppSession.getClientId());
            handler = new Handler();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initViews() {
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        TextView title = findViewById(R.id.toolbarTitle);
        ImageButton info = findViewById(R.id.action_share);
        ImageButton menu = findViewById(R.id.action_back);
        drawerLayout = findViewById(R.id.drawer_layout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        onlineMaxAmountView = findViewById(R.id.lbl_online_transfer_max_amount);
        shaparakMaxAmountView = findViewById(R.id.lbl_shaparak_transfer_max_amount);
        totalOnlineView = findViewById(R.id.lbl_total_online_transfer);
        circleChart = findViewById(R.id.circle_chart);
        LinearLayout shaparakLayout  = findViewById(R.id.shaparak_layout);

        // The shaparak layout is made visible only when the session bank name contains this
        // string; otherwise it keeps the visibility set in the layout XML.
        if (AppSession.bankName.contains("eshqabad")){
            shaparakLayout.setVisibility(View.VISIBLE);
        }

        title.setText(getString(R.string.account_transfer));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        info.setVisibility(View.INVISIBLE);


        // The button with id action_back opens and closes the navigation drawer instead of going
        // back.
        menu.setOnClickListener(this::toggleDrawer);

        HelpAdapter helpAdapter = new HelpAdapter(this, ServiceMenuItem.getTransferServices(this));
        helpAdapter.setItemClickListener(this);
        recyclerView.setAdapter(helpAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Zero placeholders stay until the load callbacks replace them.
        onlineMaxAmountView.setText("0");
        shaparakMaxAmountView.setText("0");
        totalOnlineView.setText("0");


    }

    private void toggleDrawer(View view) {
        if (drawerLayout.isDrawerOpen(GravityCompat.START))
            drawerLayout.closeDrawer(GravityCompat.START);
        else drawerLayout.openDrawer(GravityCompat.START);

    }

    /**
     * Does nothing until both results are in. With shaparakTotal 10,000,000 and onlineTotal
     * 3,000,000, the slices are {7,000,000, 3,000,000}, with the first in turquoise and the second
     * in lipstick.
     */
    private void updateChart(){
        if (shaparakLoaded && onlineLoaded){
            int[] colors = {getResources().getColor(R.color.turquoise), getResources().getColor(R.color.lipstick)};
            circleChart.setColors(colors);
            circleChart.setValues(new int[]{(int)(shaparakTotal - onlineTotal), (int)onlineTotal});
            circleChart.startAnimation(this);
        }
    }

    /**
     * Steps the cycle "" → "." → ".." → "..." → "" and then writes it to the label on the UI
     * thread.
     */
    private void advanceDots(){
        if (dots.equals("...")){
            dots = "";
        } else dots += ".";

        runOnUiThread(this::showDots);
    }

//**************************************** start of event handlers ************************************//


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the entry animation for this screen before its layout is inflated.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
        setContentView(R.layout.activity_transfer);
        initHelpers();
        initViews();

    }

    @Override
    protected void onResume() {
        super.onResume();
        ReceiptUtils.noOp(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // An AsyncTask runs only once, so only a PENDING task is started. A task that was
        // cancelled in onStop or has finished is not rerun here; only onResultShown replaces the
        // total task.
        if (onlineTask.getStatus() == AsyncTask.Status.PENDING){
            onlineTask.execute();
            shaparakLoaded = false;
        }
        if (shaparakTask.getStatus() == AsyncTask.Status.PENDING){
            shaparakTask.execute();
            onlineLoaded = false;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops both loads while the screen is not visible.
        ApiTasks.cancelTask(onlineTask);
        ApiTasks.cancelTask(shaparakTask);
    }

    @Override
    public void onDismissed() {
        // When isTimeUp reports true, dismissal is handled by the base class; otherwise
        // ReceiptUtils.noOp is called.
        if (super.isTimeUp())
            super.onDismissed();
        else {
            ReceiptUtils.noOp(this);
        }
    }

    @Override
    public void onItemClick(int adapterPosition) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Ignores taps while a dialog with TAG is already attached, so repeated taps cannot stack
        // dialogs.
        if (fragmentManager.findFragmentByTag(TAG) != null)
            return;

        Fragment fragment = null;
        Bundle titleArgs = new Bundle(), args = new Bundle();
        BasicDialogFragment dialogFragment = new BasicDialogFragment();
        dialogFragment.setDismissListener(this);
        // Positions 0 and 1 both use TransferBranchFragment and differ only by the is_inter_branch
        // flag. Positions 2 and 3 pass an empty args bundle.
        switch (adapterPosition){
            case 0:
                fragment = new TransferBranchFragment();
                args.putBoolean("is_inter_branch", false);
                titleArgs.putString("dialog_title", getString(R.string.self_account_transfer));
                break;
            case 1:
                fragment = new TransferBranchFragment();
                args.putBoolean("is_inter_branch", true);
                titleArgs.putString("dialog_title", getString(R.string.inter_branch_transfer));
                break;
            case 2:
                fragment = new OnlineTransferFragment();
                titleArgs.putString("dialog_title", getString(R.string.satna_paya_transfer));
                break;
            case 3:
                fragment = new CardTransferFragment();
                titleArgs.putString("dialog_title", getString(R.string.shetab_service_transfer_to_shetab_card));
                break;

        }
        // The title bundle goes to the dialog, and the content args go to the hosted fragment.
        dialogFragment.setArguments(titleArgs);
        fragment.setArguments(args);
        dialogFragment.setContentFragment(fragment);
        dialogFragment.show(getSupportFragmentManager(), TAG);
    }

    @Override
    public void onLimitLoaded(Long id, PaymentLimits limits) {
        // A null result leaves shaparakLoaded false, so the chart is not drawn.
        if (limits == null)
            return;
        onlineMaxAmountView.setText(ReceiptUtils.formatRial(limits.getMaxAmountShaparak(), true));
        shaparakMaxAmountView.setText(ReceiptUtils.formatRial(limits.getMaxAmountShetab(), true));

        // The sum of both maximum limits is the chart's whole. The limits are also stored on
        // AppSession for use elsewhere.
        shaparakTotal = limits.getMaxAmountShetab() + limits.getMaxAmountShaparak();
        AppSession.paymentLimits = limits;
        shaparakLoaded = true;
        updateChart();
    }

    private void showDots() {

        totalOnlineView.setText(dots);
    }


    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START))
            drawerLayout.closeDrawer(GravityCompat.START);
        else {
            ReceiptUtils.restartToMain(TransferActivity.this, false);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        }
    }

    @Override
    public void onLimitLoading() {

    }

    @Override
    public void onTotalLoading() {
        // The first dot appears after 500 ms; pollRunnable then reschedules itself.
        handler.postDelayed(pollRunnable, 500);
    }

    @Override
    public void onTotalLoaded(Long id, AmountSummary summary) {
        // Polling stops before the null check, so the dots stop even when no summary arrives; the
        // label then keeps its last dots.
        handler.removeCallbacks(pollRunnable);
        if (summary == null)
            return;

        // For example, 2,000,000 + 1,500,000 gives 3,500,000, which is shown formatted as Rial.
        Long amount = summary.getAmountShaparak() + summary.getAmountShetab();
        totalOnlineView.setText(ReceiptUtils.formatRial(amount, true));
        onlineTotal = amount;
        onlineLoaded = true;
        updateChart();
    }

    /**
     * Advances the dots and re-posts itself every 500 ms until onTotalLoaded removes it.
     */
    private Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            advanceDots();
            handler.postDelayed(this, 500);
        }
    };

    @Override
    public void onResultShown() {
        // A finished AsyncTask cannot be executed again, so a new instance is created. If the task
        // is still pending or running, nothing happens.
        if (onlineTask.getStatus() == AsyncTask.Status.FINISHED) {
            onlineTask = new ApiTasks.TotalTransferTask(this, (int) AppSession.getClientId());
            onlineTask.execute();
        }
    }

//*******************************************  end of event handlers ****************************************//
}
