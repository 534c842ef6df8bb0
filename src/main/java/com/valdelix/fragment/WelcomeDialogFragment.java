/*
 * Welcome dialog that fetches the client's last login and last transaction in parallel and shows
 * each successful result as a page in a ViewPager. Each request has its own loaded flag and retry
 * counter, and both write into the shared pages list. Callbacks call showPager() and
 * finishIfDone(), which show the pager once every request has either produced a page or given up.
 * If both give up, the dialog closes. A failed call is retried up to three times before giving up.
 */
package com.valdelix.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.client.ApiTasks;
import app.client.ToastMessages;
import app.client.WaitingDialogHelper;
import app.common.AppSession;
import app.common.ReceiptUtils;
import app.model.ApiResult;
import app.model.Transaction;
import app.model.UserEntityInfo;
import app.pager.FragmentListPagerAdapter;
import app.transfer.LastOperationFragment;

import com.eshqabad.mobilebank.R;
import com.selrovan.PageIndicatorView;

import fr.tvbarthel.lib.blurdialogfragment.BlurDialogEngine;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class WelcomeDialogFragment extends MyBlurDialogFragment implements ViewPager.OnPageChangeListener, ApiTasks.AccountDetailListener, ApiTasks.LastTransactionListener {
    public static final String TAG = WelcomeDialogFragment.class.getSimpleName();

    private BlurDialogEngine blurEngine;
    private ViewPager viewPager;
    private PageIndicatorView pagerIndicator;
    private Button dismissButton;
    private FragmentListPagerAdapter pagerAdapter;
    private ApiTasks.AccountDetailTask lastLoginTask;
    private ApiTasks.LastTransactionTask lastTransactionTask;
    List<Fragment> pages;
    private boolean loginLoaded;
    /**
     * Tracing the decrement in the callbacks from 3: the first three failures each retry, leaving
     * 2, 1 and 0. The fourth failure sees 0, sets the counter to -1 and gives up, so at most four
     * attempts are made.
     */
    private int loginRetries = 3;
    private int transactionRetries = 3;
    private boolean transactionsLoaded;


    private Fragment createPage(String title, String fieldValue, Date date, int animationResId) {
        LastOperationFragment fragment = new LastOperationFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("field_value", fieldValue);
        // The date text joins a fixed label, the time of day, the Persian weekday name and the
        // Persian date, separated by spaces.
        args.putString("date", String.format(new Locale("fa-IR"), "%s %s %s %s", "ساعت", ReceiptUtils.formatTimeOfDay(date, true), ReceiptUtils.getPersianDayName(date), ReceiptUtils.formatPersianDate(date)));
        args.putInt("animation", animationResId);
        fragment.setArguments(args);
        return fragment;
    }

    // A retry counter of -1 marks a request that has given up
    private void finishIfDone() {
        // Both requests gave up, so there is nothing to show: the waiting dialog is closed along
        // with this dialog.
        if (transactionRetries == -1 && loginRetries == -1) {
            WaitingDialogHelper.dismissWaitingDialog(getActivity());
            dismiss();
            return;
        }
        // Only one request gave up. If the other has already added its page, the pager can be
        // shown with that single page.
        if ((loginRetries == -1 || transactionRetries == -1) && (loginLoaded || transactionsLoaded)) {
            showPager();
        }
    }

    private void startLoading() {
        // The list is reset on each view creation. Page order follows whichever request answers
        // first.
        pages = new ArrayList<>();

        try {
            loginLoaded = transactionsLoaded = false;
            lastLoginTask = new ApiTasks.AccountDetailTask(this, AppSession.getClientId());
            // The initial tasks are registered with the base dialog before running. Both run
            // concurrently and report through the listener callbacks below.
            registerTask(lastLoginTask);
            lastLoginTask.execute();

            lastTransactionTask = new ApiTasks.LastTransactionTask(this, AppSession.getClientId());
            registerTask(lastTransactionTask);
            lastTransactionTask.execute();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        blurEngine = new BlurDialogEngine(getActivity());
    }

    private void bindViews(View view) {
        viewPager = view.findViewById(R.id.viewPager);
        pagerIndicator = view.findViewById(R.id.pager_indicator);
        dismissButton = view.findViewById(R.id.btnDismiss);
        viewPager.setOnPageChangeListener(this);
        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void showPager() {
        // Shows only when both pages exist, or when one exists and the other request has given up.
        // With one page and the other request still pending, it returns and waits for the next
        // callback.
        if (pages.size() == 2 || (pages.size() == 1 && (loginRetries == -1 || transactionRetries == -1))) {
            // Closes the waiting dialog opened by onAccountDetailLoading.
            WaitingDialogHelper.dismissWaitingDialog(getActivity());
            pagerAdapter = new FragmentListPagerAdapter(getChildFragmentManager(), pages);
            viewPager.setAdapter(pagerAdapter);

            pagerAdapter.notifyDataSetChanged();
            pagerIndicator.setViewPager(viewPager);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        ((LastOperationFragment) pages.get(position)).playAnimation();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onLastTransactionLoading() {

    }

    @Override
    public void onLastTransactionLoaded(ApiResult result, Transaction trx) {
        if (result.isSuccess()) {
            // For this request a status of 0 means success. Any other status shows the server
            // message and gives up without retrying.
            if (result.getStatus() == 0) {
                // Integer division by 10 converts rials to tomans, matching the toman label. For
                // example, debit 50,005 and credit 0 give 5,000.
                long amount = (trx.getCredit() + trx.getDebit()) / 10;
                pages.add(createPage(getString(R.string.last_transaction), String.format(new Locale("fa-IR"), "%s %s %s", trx.getActionTitle(), ReceiptUtils.formatRial(amount, false), getString(R.string.toman)),
                        trx.getTransDate(), R.raw.last_transaction));
                transactionsLoaded = true;
            } else {
                ToastMessages.showError(getContext(), result.getMessage());
                transactionRetries = -1;
                finishIfDone();
            }
            showPager();
        } else {
            // The post-decrement tests the old value. A retry task is started directly while the
            // counter stays at 0 or above.
            if (transactionRetries-- > 0) {
                ToastMessages.showToast(getActivity(), "خطا در دریافت اطلاعات آخرین تراکنش. سعی مجدد برای دریافت اطلاعات", false);
                new ApiTasks.LastTransactionTask(this, AppSession.getClientId()).execute();
            } else {
                ToastMessages.showToast(getActivity(), "خطا در دریافت اطلاعات آخرین تراکنش.لغو عملیات", false);
                finishIfDone();
            }
        }
    }

    @Override
    public void onAccountDetailLoading() {
        // The waiting dialog opens when the account-detail request starts loading. It is closed by
        // showPager() or finishIfDone().
        WaitingDialogHelper.showWaitingDialog(getActivity(), getString(R.string.waiting_last_operations), 1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        startLoading();
        View view = inflater.inflate(R.layout.fragment_welcome_dialog, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onAccountDetailLoaded(ApiResult result, UserEntityInfo client) {
        if (result.isSuccess()) {
            Date now = new Date();
            // Here a status of 1 means the request gave up, the opposite convention from the
            // transaction callback.
            if (result.getStatus() != 1) {
                long time = now.getTime();
                client.getCreateDate().getTime();
                // Milliseconds since the client's create date. For example, a date two hours
                // earlier gives 7,200,000, which formatDuration turns into text followed by a
                // fixed suffix.
                long durationSinceLastLogin = time - client.getCreateDate().getTime();
                pages.add(createPage(getString(R.string.last_login), ReceiptUtils.formatDuration(durationSinceLastLogin) + " پیش",
                        client.getCreateDate(), R.raw.last_login));
                loginLoaded = true;
                showPager();
            } else {
                loginRetries = -1;
                finishIfDone();
            }
        } else {
            // Same retry scheme as the transaction callback. The retry task is executed without
            // registerTask, unlike the first one.
            if (loginRetries-- > 0) {
                ToastMessages.showToast(getActivity(), "خطا در دریافت اطلاعات آخرین ورود. سعی مجدد برای دریافت اطلاعات", false);
                new ApiTasks.AccountDetailTask(this, AppSession.getClientId()).execute();
            } else {
                ToastMessages.showToast(getActivity(), "خطا در دریافت اطلاعات آخرین ورود.لغو عملیات", false);
                finishIfDone();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
