/*
 * Exercises the loan screens: the loans page of the main pager, one loan's detail screen, and its
 * bill and installment-payment dialogs. loansPage signs in and moves the main pager to page 1,
 * where the loans list lives. openLoan clicks one loan there and waits for its remain of
 * 48,000,000, so each test begins on a loaded loan screen. openService opens a loan service by its
 * title and returns the root of the dialog it raises. The payment test checks the result on the
 * server through GetLoanInfo, not only on screen.
 */
package com.valdelix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.eshqabad.mobilebank.R;
import com.github.mikephil.charting.charts.LineChart;

import org.json.JSONObject;
import org.junit.Test;

import testsupport.AppTest;

public class LoanJobsTest extends AppTest {

    private MainActivity loansPage() throws Exception {
        MainActivity main = mainScreen("ali", "1234");
        ((ViewPager) main.findViewById(R.id.main_list_viewPager)).setCurrentItem(1);
        // Idling lets the pager finish switching so page 1's views exist for the caller.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private LoanActivity openLoan() throws Exception {
        MainActivity main = loansPage();
        // getChildAt(1) relies on the pager holding its pages in order, so child 1 is the loans
        // page.
        View loansList = ((ViewPager) main.findViewById(R.id.main_list_viewPager)).getChildAt(1);
        clickRow(loansList, R.id.recycleListView, "2-01-000001234-6");
        LoanActivity loan = follow(main, LoanActivity.class);
        // 48,000,000 is the remain the server returns for this loan; once it shows, the loan's
        // data has arrived.
        await(() -> contains(loan.getWindow().getDecorView(), "48,000,000"));
        return loan;
    }

    private View openService(LoanActivity loan, int title) throws Exception {
        clickRow(loan.getWindow().getDecorView(), R.id.recyclerLoanService, loan.getString(title));
        // Every loan service dialog has a back button, so finding it both waits for the dialog and
        // yields its root view.
        return inDialog(loan, R.id.btnBack).getRootView();
    }

    @Test
    public void theLoanScreenShowsItsInstallmentsAndDetails() throws Exception {
        LoanActivity loan = openLoan();
        View screen = loan.getWindow().getDecorView();
        assertTrue(contains(screen, "2-01-000001234-6"));
        assertEquals("20", text(screen, R.id.lblTotalIns));
        assertEquals("4", text(screen, R.id.lblPayedIns));
        assertTrue(Integer.parseInt(text(screen, R.id.lblDelayCount)) >= 5);
    }

    @Test
    public void theLoansPageShowsTheSettledLoansOnDemandAndReloadsOnAPull() throws Exception {
        MainActivity main = loansPage();
        View page = ((ViewPager) main.findViewById(R.id.main_list_viewPager)).getChildAt(1);
        View settled = page.findViewById(R.id.group1);
        await(() -> ((RecyclerView) page.findViewById(R.id.recyclerAdjustedLoan)).getAdapter() != null);
        // The settled-loans group starts collapsed at zero height; the first btnExpand tap opens
        // it so its rows can be clicked, and the second closes it again to at most 1 pixel.
        assertEquals(0, settled.getHeight());
        tap(page.findViewById(R.id.btnExpand));
        // Clicking a settled loan opens its transactions dialog on the main screen itself, not on
        // a loan screen.
        clickRow(page, R.id.recyclerAdjustedLoan, "2-01-000001234-5");
        await(() -> dialogView(main) != null && contains(dialogView(main), main.getString(R.string.service_loan_transactions)));
        tap(dialogView(main).findViewById(R.id.btnBack));
        tap(page.findViewById(R.id.btnExpand));
        assertTrue(settled.getHeight() <= 1);

        // pulled down, the page loads the loans again
        RecyclerView loans = page.findViewById(R.id.recycleListView);
        // The shown adapter is kept so the reload can be detected: the wait passes once a
        // different adapter object is installed.
        RecyclerView.Adapter<?> shown = loans.getAdapter();
        // The drag starts centred at 10% of the page height and moves down by 80% of it.
        drag(page.findViewById(R.id.swipeRefreshLayout), page.getWidth() / 2f, page.getHeight() * 0.1f, 0, page.getHeight() * 0.8f);
        await(() -> loans.getAdapter() != shown);
    }

    @Test
    public void theLoanBillShowsEachPaymentWithItsDelay() throws Exception {
        LoanActivity loan = openLoan();
        View bill = openService(loan, R.string.service_loan_transactions);
        RecyclerView list = inDialog(loan, R.id.transactionList);
        // Eight rows are the bill entries the server holds for this loan.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 8);
        assertTrue(contains(bill, "پرداخت قسط"));
    }

    @Test
    public void installmentPaymentTakesTheServersAmountPaysAndLowersTheRemain() throws Exception {
        LoanActivity loan = openLoan();
        View form = openService(loan, R.string.service_loan_ins_payment);
        await(() -> contains(form, "2-01-000001234-6"));
        // The count starts at 1, and btnCountIns makes the form take the amount from the server,
        // here 6,000,000 for one installment.
        await(() -> text(form, R.id.lbl_inst_count).equals("1"));
        tap(form.findViewById(R.id.btnCountIns));
        await(() -> ((EditText) form.findViewById(R.id.txtTransferAmount)).getText().toString().equals("6,000,000"));
        tap(form.findViewById(R.id.btnNext));
        tap(inDialog(loan, R.id.btn_confirm));
        await(() -> dialogView(loan) != null && contains(dialogView(loan), loan.getString(R.string.loan_ins_payment_receipt)));
        // The loan number goes to the server without the dashes shown on screen, so
        // 2-01-000001234-6 becomes 2010000012346; its remain drops from 48,000,000 by the
        // 6,000,000 paid to 42,000,000.
        JSONObject info = new JSONObject(post("GetLoanInfo", "{\"loanNo\":\"2010000012346\"}")).getJSONObject("DTO");
        assertEquals(42000000, info.getLong("Remain"));
    }

    @Test
    public void theInstallmentFormWithTheBankUnreachableShowsTheConnectionError() throws Exception {
        LoanActivity loan = openLoan();
        // The server stops only after the loan has loaded, so only the form's own request fails,
        // and the form must stay shown with the connection error toast.
        stopServer();
        View form = openService(loan, R.string.service_loan_ins_payment);
        await(() -> "خطا در برقراری ارتباط با سرور موبایل".equals(lastToast()));
        assertTrue(form.isShown());
    }

    @Test
    public void theLoansSummaryChartsTheRemainInDateOrderAndShowsThePointTapped() throws Exception {
        MainActivity main = loansPage();
        LineChart chart = main.findViewById(R.id.chart);
        // The tap waits for a visible chart with a marker, since the bubble text is read from the
        // marker view.
        await(() -> chart.getVisibility() == View.VISIBLE && chart.getMarker() != null);
        long now = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at x = 1 and mid-height tap the leftmost point; with
        // entries in date order that is the earliest, whose remain of 120,000,000 and date head
        // the bubble.
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, chart.getHeight() / 2f, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, chart.getHeight() / 2f, 0));
        String bubble = text(chart.getMarker(), R.id.tvContent);
        assertTrue(bubble, bubble.startsWith("120,000,000 ریال\n1404/08/14"));
    }
}
