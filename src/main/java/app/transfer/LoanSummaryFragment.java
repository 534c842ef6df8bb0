/*
 * Shows a client's loan totals and a line chart of remaining balances per date. On creation a
 * LoanListTask is prepared; loadSummary runs a fresh one whose callback, onLoansLoaded, recomputes
 * the two totals and writes them to the labels. On each resume, refreshChart either starts a
 * LoanRemainReportTask or redraws the cached series, and onLoanRemainLoaded turns the returned map
 * into negated chart entries plus a TreeMap handed to the marker view. The attached flag and null
 * checks on views keep task callbacks from touching missing views or context; onPause cancels only
 * the chart task.
 */
package app.transfer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.eshqabad.mobilebank.R;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;

import app.client.ApiTasks;
import app.client.Logger;

import app.common.AppSession;
import app.common.CustomMarkerView;
import app.common.ReceiptUtils;

import app.model.ApiResult;
import app.model.LoanInfo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class LoanSummaryFragment extends Fragment implements ApiTasks.LoanListListener,
        ApiTasks.LoanRemainListener, OnChartGestureListener {

    public static final String TAG = LoanSummaryFragment.class.getSimpleName();
    /**
     * Cached across view recreation; bindViews writes these back to the labels, and initData loads
     * the summary only while totalDebit is still 0.
     */
    private long totalDebit = 0, totalCredit = 0;
    private TextView totalDebitView, customerNoView;
    private TextView loadingView;
    private LineChart chart;
    /**
     * entries and dateAmounts are rebuilt together in onLoanRemainLoaded; dateAmounts staying null
     * is what makes refreshChart fetch instead of redraw.
     */
    private ArrayList<Entry> entries;
    private TreeMap<Date, Long> dateAmounts;
    /**
     * Set true only after a successful, non-empty chart response; it gates the marker and whether
     * bindViews swaps the loading text for the chart.
     */
    private boolean hasData;
    /**
     * Tracks onAttach and onDetach so late callbacks don't draw the chart or build a marker from
     * getContext() while detached.
     */
    private boolean attached;
    private ApiTasks.LoanListTask summaryTask;
    private ApiTasks.LoanRemainReportTask chartTask;

    /**
     * Needs a logged-in client, and starts a new report only when no task exists or the last one
     * has FINISHED, so calls made while one is pending or running are ignored. The client id is
     * narrowed to int for the task.
     */
    private void loadChartData() {
        if (AppSession.getClient() == null) {
            Logger.warnWithTag(TAG, "Accounts chart refreshing canceled because client is null");
            return;
        }

        if ((chartTask == null || chartTask.getStatus() == AsyncTask.Status.FINISHED)) {
            chartTask = new ApiTasks.LoanRemainReportTask(this, (int) AppSession.getClientId());
            chartTask.execute();
        }
    }

    /**
     * Builds the data from the current entries, so it relies on onLoanRemainLoaded having filled
     * them; the primary colour becomes the chart background.
     */
    private void showChart() {
        LineData ld = createDataSet();
        chart.setData(ld);

        styleChart(chart, ld, getResources().getColor(R.color.colorPrimary));
    }

    /**
     * Chooses between fetching and redrawing the cached series; addMarker runs either way but
     * returns early until data has arrived and the fragment is attached.
     */
    private void refreshChart() {
        if (dateAmounts == null) {
            hasData = false;
            loadChartData();
        } else {
            showChart();
        }
        addMarker();
    }

    /**
     * Accent-coloured line and circles, a gradient fill from the fade drawable, hidden value
     * labels and cubic Bézier smoothing; highlighting stays on so a tapped point can be selected.
     */
    private LineData createDataSet() {
        LineDataSet set1 = new LineDataSet(entries, "DataSet 1");

        Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.fade_turquise);
        set1.setLineWidth(1.75f);
        set1.setCircleRadius(3f);
        set1.setColor(getResources().getColor(R.color.colorAccent));
        set1.setCircleColor(getResources().getColor(R.color.colorAccent));
        set1.setHighLightColor(Color.WHITE);
        set1.setDrawValues(false);
        set1.setFillDrawable(drawable);
        set1.setCircleColorHole(getResources().getColor(R.color.colorAccent));

        set1.setDrawFilled(true);
        set1.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        set1.setHighlightEnabled(true);
        return new LineData(set1);
    }

    /**
     * Creates, but does not start, a summary task when a client exists; loadSummary needs that
     * non-null task and replaces it with a new one that it executes.
     */
    private void initData() {
        if (AppSession.getClient() != null) {
            summaryTask = new ApiTasks.LoanListTask(this, AppSession.getClientId());
        }
        if (totalDebit == 0) loadSummary();
    }

    /**
     * Restores labels from the cached totals, so a recreated view shows the last computed sums
     * before any reload; the chart replaces the loading text only if data already arrived.
     */
    private void bindViews(View view) {
        TextView clientFullNameView = view.findViewById(R.id.lblClientFullName);
        totalDebitView = view.findViewById(R.id.lblTotalDebit);
        customerNoView = view.findViewById(R.id.lblCustomerNo);
        chart = view.findViewById(R.id.chart);
        loadingView = view.findViewById(R.id.txt_loading);

        if (AppSession.getClient() != null)
            clientFullNameView.setText(AppSession.getClient().getFullName());
        customerNoView.setText(ReceiptUtils.formatRial(totalCredit, false));
        totalDebitView.setText(ReceiptUtils.formatRial(totalDebit, false));

        if (hasData) {
            loadingView.setVisibility(View.GONE);
            chart.setVisibility(View.VISIBLE);
        }

        chart.setOnChartGestureListener(this);
    }

    /**
     * The marker receives the same negated date-to-amount map that is plotted; skipped while
     * detached or before data, since it needs a Context and a filled map.
     */
    private void addMarker() {
        if (!attached || !hasData) return;
        final CustomMarkerView mv = new CustomMarkerView(getContext(), R.layout.custome_marker_view_layout, dateAmounts);
        // Set the marker to the chart
        mv.setChartView(chart);
        chart.setMarker(mv);
    }

    /**
     * Hides description, legend and every axis and removes viewport offsets so the line fills the
     * view. Drag and scale are on but pinch zoom is off, so x and y scale separately. The 40
     * percent top and bottom space on the hidden left axis keeps the curve off the edges, and each
     * call replays a 1000 ms ease-in animation on Y.
     */
    private void styleChart(LineChart chart, LineData data, int background) {
        chart.getDescription().setEnabled(false);
        chart.setDrawGridBackground(false);
        chart.setTouchEnabled(true);
        chart.setDragEnabled(true);
        chart.setScaleEnabled(true);
        chart.setPinchZoom(false);

        chart.setBackgroundColor(background);
        chart.setViewPortOffsets(0f, 0f, 0f, 0f);

        Legend legend = chart.getLegend();
        legend.setEnabled(false);

        YAxis yl = chart.getAxisLeft();
        yl.setEnabled(false);
        yl.setSpaceTop(40f);
        yl.setSpaceBottom(40f);

        YAxis axisy = chart.getAxisRight();
        axisy.setEnabled(false);

        XAxis xl = chart.getXAxis();
        xl.setEnabled(false);
        chart.animateY(1000, Easing.EasingOption.EaseInCubic);
    }

    /**
     * Restarts both loads; each still skips work on its own conditions (no task or a running one
     * for the summary, no client or an active task for the chart).
     */
    public void reload() {
        loadSummary();
        loadChartData();
    }

    /**
     * On success both totals are recomputed from zero: totalDebit sums installment amounts only of
     * loans whose remain is positive, totalCredit sums remain over all loans. Example: loans
     * (remain 500, installment 100) and (remain 0, installment 80) give totalDebit 100 and
     * totalCredit 500. On failure the previous totals stay.
     */
    @Override
    public void onLoansLoaded(ApiResult result, List<LoanInfo> loans) {
        if (result.isSuccess()) {
            totalDebit = 0;
            totalCredit = 0;
            for (LoanInfo loan : loans) {
                if (loan.getRemain() > 0)
                    totalDebit += loan.getInsAmount();
                totalCredit += loan.getRemain();
            }

            // The callback can arrive before onCreateView has bound the labels; the totals stay
            // cached and bindViews shows them later.
            if (customerNoView != null) {
                customerNoView.setText(ReceiptUtils.formatRial(totalCredit, false));
                totalDebitView.setText(ReceiptUtils.formatRial(totalDebit, false));
            }
        }
    }

    /**
     * Does nothing when initData found no client, leaving the task null, or while a task is
     * RUNNING; otherwise a new task replaces the old one, since an AsyncTask can execute only
     * once.
     */
    public void loadSummary() {
        if (summaryTask != null && summaryTask.getStatus() != AsyncTask.Status.RUNNING) {
            summaryTask = new ApiTasks.LoanListTask(this, AppSession.getClientId());
            summaryTask.execute();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        attached = true;
    }

    @Override
    public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
    }

    @Override
    public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
        // Any gesture other than a single tap clears the highlight, so drags and scaling don't
        // leave a point selected.
        if (lastPerformedGesture != ChartTouchListener.ChartGesture.SINGLE_TAP)
            chart.highlightValues(null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_loan_summary, container, false);
        bindViews(view);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        attached = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the chart request is cancelled here; a running summary task carries on.
        ApiTasks.cancelTask(chartTask);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Dropping the reference lets loadChartData start a fresh task even if the cancelled one
        // has not yet reached FINISHED.
        chartTask = null;
        refreshChart();
    }

    @Override
    public void onLoanRemainLoading() {

    }

    @Override
    public void onLoanRemainLoaded(ApiResult response, Map<Date, Long> dateAmount) {
        // The loading text is hidden whatever the outcome, including a null or failed response.
        if (loadingView != null) loadingView.setVisibility(View.GONE);
        if (response == null) return;

        if (response.isSuccess() && dateAmount != null && dateAmount.size() > 0) {
            hasData = true;
            entries = new ArrayList<>();
            dateAmounts = new TreeMap<>();
            // Keys are snapshotted in the incoming map's iteration order and the loop index
            // becomes the x value, so points are spaced by position, not by date.
            Date[] keys = dateAmount.keySet().toArray(new Date[0]);

            // amounts are stored and plotted negated
            for (int i = 0; i < dateAmount.size(); i++) {
                // Null dates are skipped, but i still advances, leaving a gap in the x values.
                if (keys[i] != null) {
                    // Example: an amount of 1500 is stored as -1500 in dateAmounts and plotted at
                    // y = -1500.0f.
                    BigDecimal bi = BigDecimal.valueOf(dateAmount.get(keys[i]));
                    dateAmounts.put(keys[i], -dateAmount.get(keys[i]));
                    entries.add(new Entry(i, -bi.floatValue()));
                }
            }

            // If the fragment is detached at this point, addMarker returns early and refreshChart
            // adds the marker on the next resume.
            addMarker();
        }

        // Drawing needs the fragment attached for resources; when detached, the cached entries are
        // drawn by refreshChart on the next resume.
        if (attached && dateAmount != null && dateAmount.size() > 0) {
            chart.setVisibility(View.VISIBLE);
            showChart();
        }
    }

    @Override
    public void onChartLongPressed(MotionEvent me) {

    }

    @Override
    public void onChartDoubleTapped(MotionEvent me) {

    }

    @Override
    public void onChartSingleTapped(MotionEvent me) {

    }

    @Override
    public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {

    }

    @Override
    public void onChartScale(MotionEvent me, float scaleX, float scaleY) {

    }

    @Override
    public void onChartTranslate(MotionEvent me, float dX, float dY) {

    }
}
