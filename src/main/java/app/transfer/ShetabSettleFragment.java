/*
 * Collects a payment to an account or a loan and sends it through a bank gateway. An
 * AccountSelectorFragment child supplies the destination, payment id and owners through the
 * selector callbacks. validateInput checks these together with the typed amount, and
 * submitTransfer then sends a PaymentStartTask built from cached gateway settings. A successful
 * start opens ShetabActivity for a result, which showResult turns into a receipt dialog; certain
 * failures instead show offline bank payment details. The amount, destination and paymentData
 * fields are shared between the selector callbacks and submission.
 */
package app.transfer;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.valdelix.activities.ShetabActivity;
import com.valdelix.fragment.BasicDialogFragment;
import com.valdelix.fragment.ResultDialogFragment;
import com.valdelix.models.ShetabData;
import com.valdelix.models.StartPayment;
import com.eshqabad.mobilebank.R;
import com.github.aakira.expandablelayout.ExpandableRelativeLayout;

import app.account.ui.AccountSelectorFragment;
import app.client.ApiTasks;
import app.client.AnimationHelper;
import app.client.ItemCache;
import app.client.ToastMessages;
import app.client.WaitingDialogHelper;
import app.common.AppSession;
import app.common.Pair;
import app.common.ReceiptUtils;
import app.model.Account;
import app.model.ApiResult;
import app.model.CustomerInfo;
import app.model.LoanInfo;
import app.model.NamedValue;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class ShetabSettleFragment extends Fragment implements AccountSelectorFragment.Callback,
        ApiTasks.ScheduleListener, View.OnClickListener, ApiTasks.PaymentListener, AccountSelectorFragment.ItemListener {

    public static final String TAG = ShetabSettleFragment.class.getSimpleName();

    /**
     * Name holds the payment id and value holds the owner text, and both are passed to the offline
     * bank payment dialog.
     */
    private NamedValue paymentData;

    /**
     * True for an account destination and false for a loan. For a loan the amount field cannot be
     * typed into.
     */
    private boolean isAccount;
    private boolean hasDestination;
    private ApiTasks.ScheduleTask balanceTask;
    private String destinationAccount;
    private TextView amountLabel;
    private EditText amountInput;
    private EditText commentInput;
    private Button moreButton;
    private ExpandableRelativeLayout expandableLayout;
    /**
     * Set by validateInput from the amount field and used later for the receipt title.
     */
    private long amount;
    private ApiTasks.PaymentStartTask submitTask;
    private ScrollView scrollView;
    private AnimationHelper helper;
    private Runnable refreshRunnable;

    private void readArguments() {
        Bundle args = getArguments();
        // Reset before reading, so hasDestination is true only when an account number was passed
        // in.
        hasDestination = false;
        if (args != null) {
            destinationAccount = args.getString("account_no");
            isAccount = args.getBoolean("is_account", true);
            if (destinationAccount != null)
                hasDestination = true;
            helper = new AnimationHelper(getContext());
            // With no fixed destination the schedule is fetched for the session client, but
            // onScheduleLoaded leaves the result unused.
            if (!hasDestination) {
                balanceTask = new ApiTasks.ScheduleTask(this, AppSession.getClientId());
                balanceTask.execute();
            }
        }
        // paymentData is created even when there are no arguments, because the selector callbacks
        // write into it.
        refreshRunnable = this::scrollToBottom;
        paymentData = new NamedValue();
    }

    private void initViews(View view) {
        amountLabel = view.findViewById(R.id.lblAmountStr);
        moreButton = view.findViewById(R.id.btnMore);
        Button doneButton = view.findViewById(R.id.btn_done);
        amountInput = view.findViewById(R.id.txtTransferAmount);
        commentInput = view.findViewById(R.id.txtSourceComment);
        expandableLayout = view.findViewById(R.id.expandableLayout);
        scrollView = view.findViewById(R.id.scroll_view);

        expandableLayout.collapse();

        moreButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);

        if (!isAccount)
            amountInput.setEnabled(false);

        amountInput.addTextChangedListener(ReceiptUtils.createAmountWatcher(amountInput, amountLabel));
        amountInput.setOnEditorActionListener(this::hideKeyboardOnDone);
        addTransferForm();
    }

    /**
     * Runs for every editor action, not only Done. It returns false so the field's default action
     * handling still happens.
     */
    private boolean hideKeyboardOnDone(TextView v, int actionId, KeyEvent event) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getActivity().findViewById(android.R.id.content).getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        return false;
    }

    private void addTransferForm() {
        // The tag check keeps a recreated view from adding a second selector on top of the one the
        // child fragment manager restored.
        if (getChildFragmentManager().findFragmentByTag(TAG) == null) {
            AccountSelectorFragment fragment = new AccountSelectorFragment();
            fragment.setItemListener(this);
            Bundle args = new Bundle();
            fragment.setCallback(this);
            // Loan mode is sent as 1 and account mode as 0.
            args.putInt("account_or_loan", (!isAccount) ? 1 : 0);
            // A fixed destination is handed to the selector with function type 0; otherwise
            // function type 2 is used.
            if (hasDestination) {
                args.putInt("function_type", 0);
                args.putSerializable("no", destinationAccount);
            } else {
                args.putInt("function_type", 2);
            }
            args.putInt("type", 1);
            args.putString("tag", TAG);
            fragment.setArguments(args);
            getChildFragmentManager().beginTransaction().add(R.id.top_section_layout, fragment, TAG).commit();
        }
    }

    private void submitTransfer() {
        // Validation runs first and also stores the parsed amount, so the amount sent below
        // matches the field.
        if (!validateInput())
            return;
        // A tap while an earlier start request is pending or running is dropped.
        if (submitTask != null && submitTask.getStatus() != AsyncTask.Status.FINISHED)
            return;
        JSONObject serviceData = new JSONObject();
        try {
            // The service data carries the account-or-loan flag as a boolean, the destination
            // number and the optional comment.
            serviceData.put("AccountOrLoan", isAccount);
            serviceData.put("DestinationAccNo", destinationAccount);
            serviceData.put("DestinationComment", commentInput.getText().toString());
            // The gateway id, token and callback page come from ItemCache. A missing item or a
            // non-numeric gateway id throws, and the catch turns that into a generic error toast.
            ShetabData data = ShetabData.Builder()
                    .setAmount(amount)
                    .setGateWayID(Integer.parseInt(ItemCache.findItemById("GateWayID").getValue()))
                    .setToken(ItemCache.findItemById("Token").getValue())
                    .setServiceData(serviceData.toString())
                    .setMobile(true)
                    .setCallBackUrl(ItemCache.findItemById("BankRedirectionPage").getValue())
            ;
            submitTask = new ApiTasks.PaymentStartTask(this, data);
            submitTask.execute();
        } catch (Exception ex) {
            ex.printStackTrace();
            ToastMessages.showToast(getContext(), "در روند اجرای عملیات خطایی رخ داده است. لطفا چند دقیقه صبر کنید و دوباره امتحان کنید.", false);
        }
    }

    private void toggleMoreSection() {
        if (expandableLayout.isExpanded()) {
            expandableLayout.collapse();
        } else {
            expandableLayout.expand();
        }
    }

    private void showResult(Intent data) {
        ResultDialogFragment resultDialog = new ResultDialogFragment();
        Bundle args = new Bundle();
        boolean success;
        String message;
        Bundle result = new Bundle();
        // Reads the gateway outcome from the returned extras. A null intent, missing extras or a
        // missing message throws, and the result is then shown as a failure with a generic
        // message. '+' becomes a space as in form-encoded text, so "Paid+ok" reads "Paid ok".
        try {
            result = data.getExtras();
            success = result.getBoolean("success");
            message = result.getString("msg_from_browser").replace('+', ' ');
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
            message = "خطای نامشخص در انجام عملیات";
        }
        args.putBoolean("success", success);
        args.putString("dialog_title", "رسید عملیات شتاب");
        args.putString("error_message", message);
        // On success the receipt uses the formatted amount as its title. It lists the fund title,
        // the current Persian date and time, and the transaction_id and sanad_no values from the
        // extras.
        if (success) {
            args.putString("message_title", ReceiptUtils.formatRial(amount, true));
            ArrayList<Pair> fieldValues = new ArrayList<>();
            fieldValues.add(new Pair("", getString(R.string.sandugh_title)));
            fieldValues.add(new Pair(ReceiptUtils.formatPersianDate(new Date()), getString(R.string.date)));
            fieldValues.add(new Pair(ReceiptUtils.formatTimeOfDay(new Date(), true), getString(R.string.time)));
            fieldValues.add(new Pair(String.valueOf(result.getLong("transaction_id")), getString(R.string.serialNo)));
            fieldValues.add(new Pair(String.valueOf(result.getLong("sanad_no")), getString(R.string.sanadNo)));
            args.putSerializable("extra_field_value_list", fieldValues);
        } else {
            args.putString("message_title", "نتیجه عملیات");
        }
        // The host dialog is dismissed first, and the result dialog goes on the activity's
        // fragment manager so it outlives that host. The parent fragment must be a DialogFragment.
        resultDialog.setArguments(args);
        ((DialogFragment) getParentFragment()).dismiss();
        resultDialog.show(getActivity().getSupportFragmentManager(), ResultDialogFragment.TAG);
    }

    private boolean validateInput() {
        String error = null;
        // The destination must be non-empty. When AppSession.checkAccountNoFormat is set it must
        // also be 12 or 13 digits, so "123456789012" passes and "12345" fails.
        if (destinationAccount == null || destinationAccount.isEmpty() ||
                (AppSession.checkAccountNoFormat && !destinationAccount.matches("[\\d]{12,13}"))) {
            String msgPart = (isAccount) ? "حساب مقصد" : "وام";
            error = "شماره " + msgPart + " در صندوق یافت نشد.";
        }
        if (error != null) {
            ToastMessages.showToast(getContext(), error, false);
            return false;
        }
        try {
            // Thousands separators are stripped before parsing, so "1,500,000" becomes 1500000. An
            // empty or non-numeric field throws and gets the same error as zero or a negative
            // value.
            String amtStr = amountInput.getText().toString().replace(",", "");
            long amt = Long.parseLong(amtStr);
            // The amount is stored before the sign check, so a rejected value can still end up in
            // the field.
            amount = amt;
            if (amt <= 0) {
                error = getString(R.string.error_transfer_amount);
            }
        } catch (NumberFormatException e) {
            error = getString(R.string.error_transfer_amount);
        }
        if (error != null) {
            ToastMessages.showToast(getContext(), error, false);
            helper.showError(amountInput);
            return false;
        }
        return true;
    }

    @Override
    public void onItemChosen(String tag, Object item) {
        // A cleared selection resets the amount field to 0 but keeps the last destination.
        if (item == null) {
            amountInput.setText(String.valueOf(0));
            return;
        }
        if (item instanceof LoanInfo) {
            LoanInfo loan = (LoanInfo) item;
            // For a loan, both the payment id and the owner come from the loan itself.
            destinationAccount = loan.getLoanNo();
            paymentData.setName(loan.getPaymentId());
            paymentData.setValue(loan.getOwner());
        } else if (item instanceof Account) {
            Account acc = (Account) item;
            destinationAccount = acc.getAccNo();
            paymentData.setName(acc.getPaymentId());
        } else {
            // Any other item type clears the destination, which validateInput then rejects.
            destinationAccount = "";
        }
    }

    @Override
    public void onOwnersChanged(String selectorTag, List ownerList) {

        // Each owner's full name is followed by a comma, so owners A and B give "A,B,". This
        // replaces any owner that was set from a loan.
        if (ownerList != null) {
            String owners = "";
            for (int i = 0; i < ownerList.size(); i++) {
                owners += ((CustomerInfo) ownerList.get(i)).getFullName() + ",";
            }
            paymentData.setValue(owners);
        }
    }


    @Override
    public void onPaymentStarted(ApiResult response, StartPayment startPayment) {
        WaitingDialogHelper.dismissWaitingDialog(getActivity());
        if (response.isSuccess()) {
            Intent intent = new Intent(getContext(), ShetabActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("start_payment", startPayment);
            intent.putExtras(bundle);
            // onActivityResult does not check request code 620 or the result code; every result
            // goes to showResult.
            startActivityForResult(intent, 620);
        } else if ((response.getResultId() == -8 || response.getResultId() == -15) && AppSession.branchInfo.getOfflinePaymentInfo() != null) {
            BasicDialogFragment bankDialog = new BasicDialogFragment();
            BankPaymentFragment bankDetailFragment = new BankPaymentFragment();
            Bundle args = new Bundle();
            Bundle dialogArgs = new Bundle();
            dialogArgs.putString("paymentId", paymentData.getName());
            dialogArgs.putString("owner", paymentData.getValue());
            dialogArgs.putSerializable("banckInfo", AppSession.branchInfo.getOfflinePaymentInfo());
            args.putString("dialog_title", "پیام درگاه");
            bankDetailFragment.setArguments(dialogArgs);
            bankDialog.setArguments(args);
            bankDialog.setContentFragment(bankDetailFragment);
            bankDialog.show(getActivity().getSupportFragmentManager(), TAG);
        } else {
            ToastMessages.showToast(getContext(), response.getUserMessage(), false);
        }
    }

    @Override
    public void onItemPicked(String selectorTag, int position, Object item) {
        // Any item that is not an Account is treated as a loan.
        if (item instanceof Account) {
            Account account = (Account) item;
            destinationAccount = account.getAccNo();
        } else {
            LoanInfo loanInfo = (LoanInfo) item;
            destinationAccount = loanInfo.getLoanNo();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        showResult(data);
    }

    @Override
    public void onScheduleLoaded(ApiResult response, List<Account> accounts) {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btnMore: {
                toggleMoreSection();
                // The scroll to the bottom is posted 150 ms later, after the expand has started,
                // so the revealed section is brought into view.
                new Handler().postDelayed(refreshRunnable, 150);
                break;
            }
            case R.id.btn_done:
                submitTransfer();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        readArguments();
        View view = inflater.inflate(R.layout.fragment_account_shetab_settle, container, false);
        initViews(view);
        return view;
    }

    /**
     * Puts the balance reported by the selector into the amount field, which also fills it for
     * loans where typing is disabled.
     */
    @Override
    public void onTransactionDone(String balance) {
        amountInput.setText(balance);
    }

    private void scrollToBottom() {
        scrollView.fullScroll(View.FOCUS_DOWN);
    }

    @Override
    public void onPaymentLoading() {
        WaitingDialogHelper.showWaitingDialog(getActivity(), "در حال اتصال به درگاه بانک...", 0);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
