/*
 * Drives the account screens end to end through AppTest helpers against a test server. It covers
 * signing in, the main list of accounts and loans, the welcome pages, account details with owners
 * and takers, and statements by date range or by count. Two tests hold AsyncTask work with
 * ShadowPausedAsyncTask.overrideExecutor so that an AccountActivity can be paused, stopped or
 * resumed while its loads are still pending. Lists fill asynchronously, so the helpers wait for
 * adapters before touching rows.
 */
package com.valdelix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.eshqabad.mobilebank.R;
import com.valdelix.persianmaterialdatetimepicker.date.DatePickerDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.common.AppSession;
import testsupport.AppTest;

public class AccountJobsTest extends AppTest {

    /**
     * Waits for the accounts adapter before clicking, because the row exists only once the list is
     * bound. It then follows to the AccountActivity that was started and waits until its info
     * pager is filled, so callers receive a loaded screen.
     */
    private AccountActivity openAccount(MainActivity main, String number) throws Exception {
        RecyclerView accounts = main.findViewById(R.id.recycleListView);
        await(() -> accounts.getAdapter() != null);
        clickRow(main.getWindow().getDecorView(), R.id.recycleListView, number);
        AccountActivity account = follow(main, AccountActivity.class);
        ViewPager pager = account.findViewById(R.id.pagerAccountInfo);
        await(() -> pager.getAdapter() != null);
        return account;
    }

    private View openService(AccountActivity account, int title) throws Exception {
        clickRow(account.getWindow().getDecorView(), R.id.RecyclerViewAccountService, account.getString(title));
        // The dialog is found through its back button and its root view is returned, so callers
        // can search the whole dialog.
        return inDialog(account, R.id.btnBack).getRootView();
    }

    @Test
    public void mainScreenListsAccountsAndLoansWithTheirTotals() throws Exception {
        MainActivity main = signIn("sara", "5678");
        View screen = main.getWindow().getDecorView();
        // Account numbers and their rial totals arrive asynchronously, so the test waits for both
        // before asserting.
        await(() -> contains(screen, "1-02-000002222-3") && contains(screen, "236,800,000 ریال"));
        assertTrue(contains(screen, "1-04-000001234-2"));
        // AppSession.shebaInfos fills apart from the account list, so it gets its own wait.
        await(() -> AppSession.shebaInfos != null);
        assertEquals(3, AppSession.shebaInfos.size());

        ((ViewPager) main.findViewById(R.id.main_list_viewPager)).setCurrentItem(1);
        // Idling the looper lets the switch to the second page, which holds the loans, take
        // effect.
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> contains(screen, "2-02-000002222-7") && contains(screen, "15,000,000"));
        // sara has no card services: the drawer offers no lost-card item
        RecyclerView grid = main.findViewById(R.id.bottom_recycler);
        assertEquals(6, grid.getAdapter().getItemCount());
    }

    @Test
    public void welcomePagesShowTheLastLoginAndTheLastTransaction() throws Exception {
        // The first sign-in gives the second one a previous login for the welcome dialog to
        // report.
        signIn("ali", "1234");
        MainActivity main = signIn("ali", "1234");
        ViewPager pages = inDialog(main, R.id.viewPager);
        await(() -> pages.getAdapter() != null);
        View welcome = dialogView(main);
        // The welcome dialog has two pages: the last login first and the last transaction second.
        assertEquals(2, ((ViewPager) welcome.findViewById(R.id.viewPager)).getAdapter().getCount());
        assertTrue(contains(welcome, main.getString(R.string.last_login)));
        assertTrue(contains(welcome, "پیش"));
        ((ViewPager) welcome.findViewById(R.id.viewPager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        // The second page shows the last transaction with its amount grouped and in toman.
        assertTrue(contains(welcome, "برداشت نقدی 800,000 تومان"));
    }

    @Test
    public void accountScreenShowsBalanceOwnersWithSharesAndTakers() throws Exception {
        MainActivity main = mainScreen("ali", "1234");
        AccountActivity account = openAccount(main, "1-04-000001234-2");
        assertFalse(account.findViewById(R.id.action_share).isShown());
        // Two different rial totals must both appear on the account screen.
        assertTrue(contains(account.getWindow().getDecorView(), "203,300,000 ریال"));
        assertTrue(contains(account.getWindow().getDecorView(), "201,300,000 ریال"));

        View details = openService(account, R.string.service_account_details);
        ViewPager pager = details.findViewById(R.id.detailFragmentsPager);
        // Dragging leftwards from 90 percent of the width by 80 percent of it swipes to the next
        // details page, index 1.
        drag(pager, pager.getWidth() * 0.9f, pager.getHeight() / 2f, -pager.getWidth() * 0.8f, 0);
        assertEquals(1, pager.getCurrentItem());
        ListView owners = details.findViewById(R.id.accOwnerList);
        await(() -> owners.getAdapter() != null && ((ListView) details.findViewById(R.id.accTakerList)).getAdapter() != null);
        assertEquals(2, owners.getAdapter().getCount());
        // The first owner row shows a 60 percent share, and the second row shows the other owner's
        // name.
        assertTrue(contains(owners.getAdapter().getView(0, null, owners), "60%"));
        assertTrue(contains(owners.getAdapter().getView(1, null, owners), "سارا"));
        ListView takers = details.findViewById(R.id.accTakerList);
        // A few frames let the taker list lay out its rows before its first child is checked as on
        // screen.
        frames(5);
        assertOnScreen(takers.getChildAt(0));
        assertTrue(contains(takers, "علی"));
    }

    @Test
    public void detailsPausedAndResumedWhileTheOwnersLoadStillShowThem() throws Exception {
        MainActivity main = mainScreen("ali", "1234");
        clickRow(main.getWindow().getDecorView(), R.id.recycleListView, "1-04-000001234-2");
        // The activity is built through a controller from the intent that MainActivity started, so
        // the test can pause and resume it.
        ActivityController<AccountActivity> controller = Robolectric.buildActivity(AccountActivity.class, started(main, AccountActivity.class)).setup();
        await(() -> ((ViewPager) controller.get().findViewById(R.id.pagerAccountInfo)).getAdapter() != null);
        List<Runnable> held = new ArrayList<>();
        // From this point AsyncTask work is collected in held instead of running, so the owners
        // load is still pending across the pause and resume.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        ListView owners = openService(controller.get(), R.string.service_account_details).findViewById(R.id.accOwnerList);
        controller.pause().resume();
        ShadowPausedAsyncTask.overrideExecutor(null);
        // The executor is restored first, then the held work runs only after the resume, and the
        // owners list must still fill with both owners.
        held.forEach(Runnable::run);
        await(() -> owners.getAdapter() != null && owners.getAdapter().getCount() == 2);
    }

    @Test
    public void anAccountLeftWhileLoadingLoadsAgainWhenShownAgain() throws Exception {
        MainActivity main = mainScreen("ali", "1234");
        clickRow(main.getWindow().getDecorView(), R.id.recycleListView, "1-04-000001234-2");
        List<Runnable> held = new ArrayList<>();
        // The account's first loads are held from creation, so pause and stop both happen before
        // any of them runs.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        ActivityController<AccountActivity> controller = Robolectric.buildActivity(AccountActivity.class, started(main, AccountActivity.class)).setup();
        controller.pause().stop();
        ShadowPausedAsyncTask.overrideExecutor(null);
        // the load onStop cut off ends with no answer
        stopServer();
        held.forEach(Runnable::run);
        settle();
        // Once the held loads have ended without an answer, the server is back, and a new start
        // and resume must load the account again.
        startServer();
        controller.start().resume();
        await(() -> ((ViewPager) controller.get().findViewById(R.id.pagerAccountInfo)).getAdapter() != null);
    }

    @Test
    public void recentTransactionsOfAnAccount() throws Exception {
        MainActivity main = mainScreen("ali", "1234");
        AccountActivity account = openAccount(main, "1-01-000001234-1");
        View statement = openService(account, R.string.acc_service_30);
        RecyclerView list = inDialog(account, R.id.statementlist);
        // Recent transactions fill the dialog's statement list with twelve rows once they have
        // loaded.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 12);
        assertTrue(contains(statement, "حقوق"));
    }

    @Test
    public void statementByJalaliRangeAndByCountWithTheFilterChecks() throws Exception {
        MainActivity main = mainScreen("ali", "1234");
        AccountActivity account = openAccount(main, "1-01-000001234-1");
        View dialog = openService(account, R.string.acc_service_bill);
        // today has no transactions: the statement says so
        tap(dialog.findViewById(R.id.btnShowBill));
        await(() -> contains(dialog, account.getString(R.string.empty_statement)));
        tap(dialog.findViewById(R.id.btnBack));

        // The date picker is a fragment looked up by tag, so pending transactions must run before
        // the lookup.
        tap(dialog.findViewById(R.id.txtFromDate));
        account.getFragmentManager().executePendingTransactions();
        DatePickerDialog picker = (DatePickerDialog) account.getFragmentManager().findFragmentByTag("DatePickerDialog");
        AlertDialog pickerDialog = (AlertDialog) picker.getDialog();
        pick(pickerDialog, 1405, 5, 1);
        // pick takes a 0-based month, so month 5 is shown as 6.
        assertEquals("1405/6/1", text(dialog, R.id.txtFromDate));
        tap(dialog.findViewById(R.id.txtToDate));
        account.getFragmentManager().executePendingTransactions();
        // A to-date in the fifth month falls before the from-date, so the show button refuses with
        // a toast.
        pick((AlertDialog) ((DatePickerDialog) account.getFragmentManager().findFragmentByTag("DatePickerDialog")).getDialog(), 1405, 4, 1);
        tap(dialog.findViewById(R.id.btnShowBill));
        assertEquals("تاریخ ابتدا نمی تواند از تاریخ انتها بزرگتر باشد", lastToast());

        tap(dialog.findViewById(R.id.txtToDate));
        account.getFragmentManager().executePendingTransactions();
        // Month index 6 and day 30 give 1405/7/30, which is after the from-date, so the range is
        // accepted.
        pick((AlertDialog) ((DatePickerDialog) account.getFragmentManager().findFragmentByTag("DatePickerDialog")).getDialog(), 1405, 6, 30);
        tap(dialog.findViewById(R.id.btnShowBill));
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = dialog.findViewById(R.id.statementlist);
        // The list may not exist when it is first looked up, so the wait also looks it up again on
        // each check.
        await(() -> list != null && list.getAdapter() != null || dialog.findViewById(R.id.statementlist) != null
                && ((RecyclerView) dialog.findViewById(R.id.statementlist)).getAdapter() != null);
        RecyclerView byDate = dialog.findViewById(R.id.statementlist);
        await(() -> byDate.getAdapter().getItemCount() == 6);
        assertTrue(contains(dialog, "اجاره"));

        tap(dialog.findViewById(R.id.btnBack));
        shadowOf(Looper.getMainLooper()).idle();
        ((RadioButton) dialog.findViewById(R.id.rdbByCount)).setChecked(true);
        // A count of 1000 is one over the 999 limit, and it is refused both on the keyboard's done
        // action and on the show button.
        type(dialog.findViewById(R.id.txtCount), "1000");
        ((EditText) dialog.findViewById(R.id.txtCount)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("حداکثر تعداد تراکنش های قابل مشاهده 999 می باشد", lastToast());
        // Clearing the toasts makes the next check prove that the show button raised its own
        // toast.
        ShadowToast.reset();
        tap(dialog.findViewById(R.id.btnShowBill));
        assertEquals("حداکثر تعداد تراکنش های قابل مشاهده 999 می باشد", lastToast());
        // With a count of 2 the list is shorter, and the entry seen in the date range no longer
        // appears.
        type(dialog.findViewById(R.id.txtCount), "2");
        tap(dialog.findViewById(R.id.btnShowBill));
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView byCount = dialog.findViewById(R.id.statementlist);
        await(() -> byCount.getAdapter() != null && byCount.getAdapter().getItemCount() == 4);
        assertFalse(contains(dialog, "اجاره"));
    }

    /** Sets the Jalali date (month 0-based) on the picker and confirms it. */
    private static void pick(AlertDialog dialog, int year, int month, int day) {
        NumberPicker[] pickers = new NumberPicker[3];
        findPickers(dialog.getWindow().getDecorView(), pickers, new int[1]);
        pickers[0].setValue(year);
        pickers[1].setValue(month);
        // The day picker's maximum is raised to 31 first, because NumberPicker clamps a value to
        // its current range.
        pickers[2].setMaxValue(31);
        pickers[2].setValue(day);
        // Confirming and then idling the looper delivers the chosen date to the field before the
        // caller reads it.
        tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Walks the view tree depth first and stores NumberPickers in the order they are met. count is
     * a one-element array so that the position is shared across the recursion, and pick takes that
     * order as year, month, day.
     */
    private static void findPickers(View view, NumberPicker[] found, int[] count) {
        if (view instanceof NumberPicker)
            found[count[0]++] = (NumberPicker) view;
        else if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
                findPickers(((android.view.ViewGroup) view).getChildAt(i), found, count);
    }
}
