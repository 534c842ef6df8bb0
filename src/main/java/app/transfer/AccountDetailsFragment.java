/*
 * Fills the main screen's summary: the client's name from the session, the total balance from one
 * API task and a balance line chart from another. reload starts both tasks, and each listener
 * callback updates its own view when its result arrives.
 */
package app.transfer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.eshqabad.mobilebank.R;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import app.client.ApiTasks;
import app.common.AppSession;
import app.common.CustomMarkerView;
import app.common.ReceiptUtils;
import app.model.ApiResult;

/** The main screen's accounts detail: the client, the total balance and the balance over time. */
public class AccountDetailsFragment extends Fragment implements ApiTasks.ClientAmountListener, ApiTasks.AccountsRemainListener {

    private TextView totalView;
    private TextView loadingView;
    private LineChart chart;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account_summary_details, container, false);
        TextView nameView = view.findViewById(R.id.lblClientFullName);
        totalView = view.findViewById(R.id.lblTotalDebit);
        loadingView = view.findViewById(R.id.txt_loading);
        chart = view.findViewById(R.id.chart);
        if (AppSession.getClient() != null)
            nameView.setText(AppSession.getClient().getFullName());
        reload();
        return view;
    }

    /** Loads the total and the chart again; does nothing while the page is not shown. */
    public void reload() {
        // totalView is null before the view exists and isAdded is false once detached, so calls
        // made at those times start no requests.
        if (totalView == null || !isAdded())
            return;
        // The session client id is narrowed to int for both tasks.
        new ApiTasks.ClientAmountTask(this, (int) AppSession.getClientId()).execute();
        new ApiTasks.AccountsRemainTask(this, (int) AppSession.getClientId()).execute();
    }

    @Override
    public void onAmountLoaded(long amount) {
        if (totalView != null)
            totalView.setText(ReceiptUtils.formatRial(amount, true));
    }

    @Override
    public void onAccountsRemainLoading() {
    }

    @Override
    public void onAccountsRemainLoaded(ApiResult response, Map<Date, Long> statement) {
        // A missing chart or context, a failed response or an empty statement returns early and
        // leaves the loading text visible.
        if (chart == null || getContext() == null || response == null || !response.isSuccess() || statement == null || statement.isEmpty())
            return;
        // The TreeMap sorts the points by date, and x is each point's index. For example, {3 Mar:
        // 500, 1 Jan: 200} gives (0, 200) and (1, 500), evenly spaced whatever the gap between
        // dates.
        TreeMap<Date, Long> byDate = new TreeMap<>(statement);
        List<Entry> entries = new ArrayList<>();
        for (Long amount : byDate.values())
            entries.add(new Entry(entries.size(), amount));
        LineDataSet set = new LineDataSet(entries, "");
        set.setColor(getResources().getColor(R.color.colorAccent));
        set.setCircleColor(getResources().getColor(R.color.colorAccent));
        set.setDrawFilled(true);
        chart.setData(new LineData(set));
        // The marker gets the same sorted map, so its order matches the x indexes.
        CustomMarkerView marker = new CustomMarkerView(getContext(), R.layout.custome_marker_view_layout, byDate);
        marker.setChartView(chart);
        chart.setMarker(marker);
        loadingView.setVisibility(View.GONE);
        chart.setVisibility(View.VISIBLE);
    }
}
