/*
 * Shows a summary of a pending money transfer read from the fragment arguments and, when the
 * confirm button is tapped, submits it through one of several background tasks from ApiTasks. A
 * transfer type of 0 goes straight to a CardActionTask. Any other type first fetches daily limits.
 * Depending on that result and the cached "ActiveOnlineTransferRequest" setting, it then sends a
 * CardInfoAltTask, sends a CardInfoTask, asks the user to confirm, or shows an error. Each success
 * callback appends rows to the shared receiptFields list and opens a ResultDialogFragment receipt.
 * Most callbacks also dismiss the parent dialog that hosts this fragment.
 */
package app.transfer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.valdelix.fragment.ResultDialogFragment;
import com.valdelix.models.Contact;
import com.valdelix.models.ContactInsert;
import com.eshqabad.mobilebank.R;

import app.client.ApiTasks;
import app.client.ItemCache;
import app.client.WaitingDialogHelper;
import app.common.AppSession;
import app.common.ReceiptUtils;
import app.common.Pair;
import app.model.Account;
import app.model.ApiResult;
import app.model.PaymentLimits;
import app.model.SettingItem;
import app.model.TransferRequestBuilder;
import app.model.TransferResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements the listener interface for every task it starts, so all results come back as
 * callbacks on this instance. The methods that dismiss the parent cast it to DialogFragment, so
 * the fragment expects to be hosted as a child of one.
 */
public class TransferConfirmFragment extends Fragment implements View.OnClickListener,
        ApiTasks.CardActionListener,
        ApiTasks.CardInfoAltListener,
        ApiTasks.PaymentResponseListener,
        ApiTasks.ContactListListener,
        ApiTasks.CardInfoListener,
        ApiTasks.TransferLimitListener {

    public static final String TAG = TransferConfirmFragment.class.getSimpleName();
    private FragmentActivity activity;
    /**
     * The four task fields are each reused by one starter method, which starts a new task only
     * when the previous one is null or FINISHED; this blocks duplicate submissions while a task is
     * pending or running.
     */
    private ApiTasks.CardInfoAltTask requestTask;
    private ApiTasks.CardActionTask request;
    private ApiTasks.OnlineTransferLimitTask limitTask;
    private ApiTasks.CardInfoTask transferTask;
    private String sourceAccountNo;
    private String destinationAccountNo;
    /**
     * Debit as passed in; the screen also shows debit minus transferAmount as the balance after
     * the transfer.
     */
    private long debit;
    private long transferAmount;
    private String destinationOwnerName;
    private String destinationOwnerFamily;
    private String sourceOwnerName = null;
    /**
     * Built on every confirm tap and kept so that onLimitLoaded, which runs later, can submit the
     * same request.
     */
    private TransferRequestBuilder accountTransferRequest;
    private String sourceComment;
    private String destinationComment;
    private boolean saveContact;
    /**
     * Chooses the flow and formatting: 0 uses CardActionTask, 2 shows the destination unformatted,
     * 3 uses card digits and the Shetab limits, other values use account formatting and the
     * Shaparak limits.
     */
    private int transferType;

    private boolean accountIsCommon;
    private Button confirmButton;
    private String bankTitle;
    /**
     * Receipt rows as (value, label) pairs. The list is created once in readArguments and appended
     * to by each success callback.
     */
    private List<Pair<String, String>> receiptFields;

    /**
     * The same listener serves both buttons; onConfirmDialogClick acts only on BUTTON_POSITIVE, so
     * "no" just closes the dialog.
     */
    private DialogInterface.OnClickListener confirmClickListener = (dialog, which) -> onConfirmDialogClick(dialog, which);

    /**
     * Shown only when the amount is over the limit and the setting value is "1"; a positive answer
     * bypasses checkAndSubmit and goes straight to executeTransfer.
     */
    private void showConfirmDialog() {
        new AlertDialog.Builder(getContext())
                .setMessage(getString(R.string.online_transfer_req_ask))
                .setPositiveButton(getString(R.string.yes), confirmClickListener)
                .setNegativeButton(getString(R.string.no), confirmClickListener)
                .show();
    }

    /**
     * Copies every argument into fields before bindViews needs them. With a null bundle the fields
     * keep their defaults, but receiptFields is still created.
     */
    private void readArguments() {

        activity = getActivity();
        Bundle dialogBundle = getArguments();

        if (dialogBundle != null) {

            transferType = dialogBundle.getInt("TRANSFER_TYPE");
            sourceAccountNo = dialogBundle.getString("source_account_no");
            accountIsCommon = dialogBundle.getBoolean("account_is_common");

            destinationAccountNo = dialogBundle.getString("destination_account_no");
            // For type 3 the destination is reduced to its card digits by ReceiptUtils; this
            // derived value, not destinationAccountNo, is what the request and receipts use.
            displayDestination =  transferType == 3 ? ReceiptUtils.extractCardDigits(destinationAccountNo) : destinationAccountNo;
            debit = dialogBundle.getLong("debit");
            transferAmount = dialogBundle.getLong("transfer_amount");
            sourceOwnerName = dialogBundle.getString("source_account_owner_name");
            destinationOwnerName = dialogBundle.getString("destination_account_owner_name");
            destinationOwnerFamily = dialogBundle.getString("destination_account_owner_family");
            // Normalised to "" so the "name family" concatenations further down never print the
            // text "null" for a missing family name.
            destinationOwnerFamily = destinationOwnerFamily == null ? "" : destinationOwnerFamily;
            sourceComment = dialogBundle.getString("source_comment");
            destinationComment = dialogBundle.getString("destination_comment");
            // Falls back to the sandugh_title string when the key is absent or holds null.
            bankTitle = dialogBundle.getString("bank_title", getString(R.string.sandugh_title));
            // Defaults to false, so the contact is inserted in onStart only when the caller asks
            // for it.
            saveContact = dialogBundle.getBoolean("save_contact", false);
        }

        receiptFields = new ArrayList<>();
    }

    private void bindViews(View v) {
        TextView sourceAccNoView = v.findViewById(R.id.lblAccNo);
        TextView debitView = v.findViewById(R.id.lblAccountDebit);
        TextView destinationAccNoView = v.findViewById(R.id.lblDesAccountNo);
        TextView transferAmountView = v.findViewById(R.id.lblTransferAmount);
        TextView destinationOwnerNameView = v.findViewById(R.id.lblAccountOwner);
        TextView bankTitleView = v.findViewById(R.id.lblBankTitle);
        TextView forwardDebitView = v.findViewById(R.id.lblFinalDebit);
        TextView sourceCommentView = v.findViewById(R.id.lblSourceComment);
        TextView destinationCommentView = v.findViewById(R.id.lblDesComment);


        confirmButton = v.findViewById(R.id.btnConfirm);

        sourceAccNoView.setText(Account.formatAccNo(sourceAccountNo));
        debitView.setText(ReceiptUtils.formatRial(debit,true));
        // Type 2 shows the destination as given, type 3 groups the card digits, and any other type
        // uses account-number formatting.
        destinationAccNoView.setText(transferType ==2 ? displayDestination: transferType ==3 ? ReceiptUtils.formatCardNumber(displayDestination) :  Account.formatAccNo(displayDestination));

        transferAmountView.setText(ReceiptUtils.formatRial(transferAmount,true));
        destinationOwnerNameView.setText(destinationOwnerName + " " + destinationOwnerFamily);
        // Remaining balance shown to the user, e.g. debit 10,000,000 and amount 3,000,000 display
        // 7,000,000; nothing here stops it from going negative.
        forwardDebitView.setText(ReceiptUtils.formatRial(debit - transferAmount,true));
        bankTitleView.setText(bankTitle);
        confirmButton.setOnClickListener(this);
        sourceCommentView.setText(sourceComment );
        destinationCommentView.setText(destinationComment);
    }

    private void onConfirmDialogClick(DialogInterface dialog, int which) {

        if (which == DialogInterface.BUTTON_POSITIVE) {
            executeTransfer(buildTransferRequest());
        }
    }

    /**
     * Destination value sent in requests and shown on receipts. The type 3 success handlers
     * overwrite it with its formatted form before adding it to the receipt.
     */
    private String displayDestination;

    /**
     * Builds a fresh request from session credentials and the fields. Because it reads
     * displayDestination, the destination sent is the card-digit form for type 3.
     */
    private TransferRequestBuilder buildTransferRequest() {

        return TransferRequestBuilder.create()
                .setUserName(AppSession.userName)
                .setPassword(AppSession.password)
                .setSourceAccNo(sourceAccountNo)
                .setDestinationAccNo(displayDestination)
                .setDestinationOwnerName(destinationOwnerName)
                .setDestinationOwnerFamily(destinationOwnerFamily)
                .setAmount(transferAmount)
                .setSourceComment(sourceComment)
                .setDestinationComment(destinationComment);
    }

    /**
     * Setting value "2" skips CardInfoAltTask and goes directly to executeTransfer with a newly
     * built request instead of req. A missing setting or any other value runs CardInfoAltTask with
     * req.
     */
    private void checkAndSubmit(TransferRequestBuilder req) {

        // Skips silently while a previous CardInfoAltTask is still pending or running.
        if (requestTask == null || requestTask.getStatus() == AsyncTask.Status.FINISHED) {

            SettingItem request = ItemCache.findItemById("ActiveOnlineTransferRequest");
            if (request != null && request.getValue().equals("2"))
                executeTransfer(buildTransferRequest());
            else {
                requestTask = new ApiTasks.CardInfoAltTask(this, req);
                requestTask.execute();
            }
        }
    }

    private void executeTransfer(TransferRequestBuilder requestBuilder) {
        // Same guard as the other starters: a tap during a running CardInfoTask is ignored.
        if (transferTask == null || transferTask.getStatus() == AsyncTask.Status.FINISHED) {
            transferTask = new ApiTasks.CardInfoTask(this, requestBuilder);
            transferTask.execute();
        }
    }

    @Override
    public void onCardInfoLoading() {
        WaitingDialogHelper.showWaitingDialog(activity, "در حال ثبت درخواست انتقال...", 0);
    }

    /**
     * The title argument fills "message_title", while the dialog title is fixed. A null title
     * falls back to error_title and a null message to error_message.
     */
    private void showErrorDialog(String title, String message) {
        DialogFragment dialog = new ResultDialogFragment();
        Bundle args = new Bundle();

        args.putString("dialog_title", "خطا");
        args.putBoolean("success", false);
        if (message == null)
            args.putString("error_message", activity.getString(R.string.error_message));
        else
            args.putString("error_message", message);
        args.putString("message_title", title == null ? getString(R.string.error_title) : title);
        dialog.setArguments(args);
        dialog.show(activity.getSupportFragmentManager(), ResultDialogFragment.TAG);
    }

    @Override
    public void onCardInfoLoaded(TransferResponse response) {

        // Dismisses the waiting dialog before the isAdded-independent parent dismissal, so the
        // spinner never outlives the request.
        WaitingDialogHelper.dismissWaitingDialog(activity);

        // after an over-the-limit answer the parent dialog is already gone and this request was asked for in its place
        if (getParentFragment() != null)
            ((DialogFragment) getParentFragment()).dismiss();

        // Receipt rows are added in display order; the destination comment row appears only when
        // non-empty, and the server message is always the last row.
        if (response.isSuccess()) {
            DialogFragment dialog = new ResultDialogFragment();
            Bundle args = new Bundle();

            args.putString("dialog_title", "درخواست انتقال وجه");
            args.putBoolean("warning", true);
            args.putString("message_title", ReceiptUtils.formatRial(transferAmount,true));
            // Formats the card number only for the receipt; displayDestination stays formatted
            // from here on.
            if(transferType == 3)
                displayDestination =  ReceiptUtils.formatCardNumber(displayDestination);
            receiptFields.add(new Pair<String, String>("", activity.getString(R.string.sandugh_title)));
            receiptFields.add(new Pair<String, String>(Account.formatAccNo(sourceAccountNo), activity.getString(R.string.reciept_from_account)));
            receiptFields.add(new Pair<String, String>(sourceOwnerName == null ? AppSession.getClient().getFullName() : sourceOwnerName, activity.getString(R.string.account_owner_name)));
            // Type 2 gets the account_sheba_no label and every other type gets account_card_no.
            receiptFields.add(new Pair<String, String>(displayDestination, activity.getString(transferType ==2 ? R.string.account_sheba_no : R.string.account_card_no)));
            receiptFields.add(new Pair<String, String>(destinationOwnerName+" "+destinationOwnerFamily, activity.getString(R.string.to_name)));
            receiptFields.add(new Pair<String, String>(ReceiptUtils.formatTimeOfDay(new Date(), true), activity.getString(R.string.time)));
            receiptFields.add(new Pair<String, String>(ReceiptUtils.formatPersianDate(new Date()), activity.getString(R.string.date)));
            receiptFields.add(new Pair<>(bankTitle, activity.getString(R.string.at_bank)));
            if(destinationComment!=null && destinationComment.length()>0)
                receiptFields.add(new Pair<>(destinationComment, activity.getString(R.string.destination_comment)));
            receiptFields.add(new Pair<String, String>(response.getMessage(), "نکته"));

            args.putSerializable("extra_field_value_list", (Serializable) receiptFields);

            dialog.setArguments(args);
            dialog.show(activity.getSupportFragmentManager(), ResultDialogFragment.TAG);
        } else {
            // Message fallback: a user message is used unless it is null, blank or the literal
            // "null". Then the plain message is used unless it is null or "null", and otherwise
            // the generic error_message string. E.g. user message "  " with message "null" ends at
            // error_message.
            String errorMessage = response.getUserMessage();

            if (errorMessage == null || errorMessage.trim().length() == 0 || errorMessage.equalsIgnoreCase("null")) {
                if (response.getMessage() == null || response.getMessage().equalsIgnoreCase("null"))
                    errorMessage = activity.getString(R.string.error_message);
                else
                    errorMessage = response.getMessage();
            }
            showErrorDialog("خطا در انجام تراکنش", errorMessage);
        }
    }

    @Override
    public void onCardInfoAltLoading() {
        WaitingDialogHelper.showWaitingDialog(getActivity(), "در حال ارسال درخواست برای انجام تراکنش...", 0);
    }

    @Override
    public void onCardInfoAltLoaded(TransferResponse response) {

        WaitingDialogHelper.dismissWaitingDialog(activity);
        // The dialog was already dismissed above, but a detached fragment has no context for
        // getString or a parent to dismiss, so it stops here.
        if (!isAdded())
            return;

        ((DialogFragment) getParentFragment()).dismiss();

        // A non-zero sanad number marks a completed transfer (success flag, online receipt title);
        // zero marks a registered request (warning flag, request receipt title).
        if (response.isSuccess()) {
            DialogFragment dialog = new ResultDialogFragment();
            Bundle args = new Bundle();

            args.putString("dialog_title", response.getSanadNo() != 0 ? getString(R.string.transfer_receipt_online) : getString(R.string.transfer_request_receipt));
            if (response.getSanadNo() != 0 )
                args.putBoolean("success", true);
            else
                args.putBoolean("warning", true);
            args.putString("message_title", ReceiptUtils.formatRial(transferAmount,true));
            if(transferType == 3)
                displayDestination =  ReceiptUtils.formatCardNumber(displayDestination);
            receiptFields.add(new Pair<String, String>("", getString(R.string.sandugh_title)));
            receiptFields.add(new Pair<String, String>(Account.formatAccNo(sourceAccountNo), getString(R.string.reciept_from_account)));
            receiptFields.add(new Pair<String, String>(sourceOwnerName == null ? AppSession.getClient().getFullName() : sourceOwnerName, getString(R.string.account_owner_name)));
            receiptFields.add(new Pair<String, String>(displayDestination, getString(transferType ==2 ? R.string.account_sheba_no : R.string.account_card_no)));
            receiptFields.add(new Pair<String, String>(destinationOwnerName+" "+destinationOwnerFamily, getString(R.string.to_name)));
            receiptFields.add(new Pair<String, String>(ReceiptUtils.formatTimeOfDay(new Date(), true), getString(R.string.time)));
            receiptFields.add(new Pair<String, String>(ReceiptUtils.formatPersianDate(new Date()), getString(R.string.date)));
            receiptFields.add(new Pair<String, String>(response.getSerialNo(), getString(R.string.serialNo)));
            receiptFields.add(new Pair<String, String>(String.valueOf(response.getSanadNo()), getString(R.string.sanadNo)));
            receiptFields.add(new Pair<>(bankTitle, getString(R.string.at_bank)));
            if(destinationComment!=null && destinationComment.length()>0)
                receiptFields.add(new Pair<>(destinationComment, getString(R.string.destination_comment)));
            receiptFields.add(new Pair<String, String>(response.getMessage(), "نکته"));

            args.putSerializable("extra_field_value_list", (Serializable) receiptFields);

            dialog.setArguments(args);
            dialog.show(getActivity().getSupportFragmentManager(), ResultDialogFragment.TAG);
        } else {
            // -122: the amount is over the allowed limit
            if (response.getErrorCode() == -122) {
                SettingItem request = ItemCache.findItemById("ActiveOnlineTransferRequest");
                if(request == null ||  request.getValue().equals("0"))
                    showErrorDialog("انجام تراکنش با شکست مواجه شده است", "مبلغ تراکنش بیش از سقف مجاز می باشد");
                else if(request.getValue().equals("1")){
                    showConfirmDialog();
                }
            } else {
                // Same three-step message fallback as in onCardInfoLoaded.
                String errorMessage = response.getUserMessage();

                if (errorMessage == null || errorMessage.trim().length() == 0 || errorMessage.equalsIgnoreCase("null")) {
                    if (response.getMessage() == null || response.getMessage().equalsIgnoreCase("null"))
                        errorMessage = getString(R.string.error_message);
                    else
                        errorMessage = response.getMessage();
                }
                showErrorDialog("خطا در انجام تراکنش", errorMessage);
            }
        }
    }

    @Override
    public void onPaymentResult(ApiResult response) {

        // On success refreshes the contact list in the background; the result lands in
        // onContactsLoaded.
        if (response.isSuccess()) {
            new ApiTasks.ContactListTask(this, AppSession.getClientId()).execute();
        }
    }

    @Override
    public void onClick(View v) {

        // Rebuilt on each tap so it reflects the current session credentials; the field is read
        // later by onLimitLoaded.
        accountTransferRequest = buildTransferRequest();

        switch (v.getId()) {
            case R.id.btnConfirm:
                // Type 0 submits directly with no limit check; every other type goes through
                // startStatusCheck and onLimitLoaded first.
                if(transferType == 0)
                    submitRequest(accountTransferRequest);
                else
                    startStatusCheck();
                break;

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Arguments must be read before inflating, since bindViews formats the fields they fill.
        readArguments();

        View v = inflater.inflate(R.layout.fragment_account_transfer_summary, container, false);
        bindViews(v);
        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels only the limit lookup, so a lookup started before leaving the screen does not
        // resume the submit flow.
        ApiTasks.cancelTask(limitTask);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Cleared after one insert so that later onStart calls on the same instance, e.g. after
        // returning from the background, do not insert the contact again.
        if (saveContact) {
            ContactInsert contact = new ContactInsert()
                    .setClientID((int) AppSession.getClientId())
                    .setName(destinationOwnerName)
                    .setLastName(destinationOwnerFamily)
                    .setType(transferType)
                    .setValue(destinationAccountNo);
            ApiTasks.ContactInsertTask request = new ApiTasks.ContactInsertTask(this, contact);
            request.execute();
            saveContact = false;
        }
    }

    public void startStatusCheck() {

        // The result arrives in onLimitLoaded, which decides whether to submit, ask for
        // confirmation or show an error.
        limitTask  = new ApiTasks.OnlineTransferLimitTask(this, (int) AppSession.getClientId());
        limitTask.execute();
    }

    @Override
    public void onCardActionResult(ApiResult res) {

        WaitingDialogHelper.dismissWaitingDialog(activity);
        if (!isAdded())
            return;

        ((DialogFragment) getParentFragment()).dismiss();

        if (res.isSuccess()) {
            DialogFragment dialog = new ResultDialogFragment();
            Bundle args = new Bundle();

            // A non-zero result id means completed (success flag, transfer_receipt title); zero
            // gets the warning flag and the request receipt title.
            args.putString("dialog_title", res.getResultId() != 0 ? getString(R.string.transfer_receipt): getString(R.string.transfer_request_receipt));
            if (res.getResultId() != 0 )
                args.putBoolean("success", true);
            else
                args.putBoolean("warning", true);
            args.putString("message_title", ReceiptUtils.formatRial(transferAmount,true));
            receiptFields.add(new Pair<String, String>("", getString(R.string.sandugh_title)));
            receiptFields.add(new Pair<String, String>(Account.formatAccNo(sourceAccountNo), getString(R.string.reciept_from_account)));
            receiptFields.add(new Pair<String, String>(sourceOwnerName == null ? AppSession.getClient().getFullName() : sourceOwnerName, getString(R.string.account_owner_name)));
            // Unlike the card flows this receipt shows date before time, has a fixed serial text
            // and uses only destinationOwnerName, without the family name.
            receiptFields.add(new Pair<String, String>(Account.formatAccNo(displayDestination), getString(R.string.destination_acc_no)));
            receiptFields.add(new Pair<String, String>(destinationOwnerName, getString(R.string.to_name)));
            receiptFields.add(new Pair<String, String>(ReceiptUtils.formatPersianDate(new Date()), getString(R.string.date)));
            receiptFields.add(new Pair<String, String>(ReceiptUtils.formatTimeOfDay(new Date(), true), getString(R.string.time)));
            receiptFields.add(new Pair<String, String>("تراکنش داخلی", getString(R.string.serialNo)));
            receiptFields.add(new Pair<String, String>(String.valueOf(res.getResultId()), getString(R.string.sanadNo)));
            if(destinationComment!=null && destinationComment.length()>0)
                receiptFields.add(new Pair<>(destinationComment, getString(R.string.destination_comment)));
            receiptFields.add(new Pair<String, String>(res.getMessage(), "نکته"));

            args.putSerializable("extra_field_value_list", (Serializable) receiptFields);

            dialog.setArguments(args);
            dialog.show(getActivity().getSupportFragmentManager(), ResultDialogFragment.TAG);
        } else {

            // Same message fallback chain as the other failure branches.
            String errorMessage = res.getUserMessage();

            if (errorMessage == null || errorMessage.trim().length() == 0 || errorMessage.equalsIgnoreCase("null")) {
                if (res.getMessage() == null || res.getMessage().equalsIgnoreCase("null"))
                    errorMessage = getString(R.string.error_message);
                else
                    errorMessage = res.getMessage();
            }
            showErrorDialog("خطا در انجام تراکنش", errorMessage);
        }
    }

    @Override
    public void onCardActionLoading() {
        WaitingDialogHelper.showWaitingDialog(getActivity(), "در حال ارسال درخواست برای انجام تراکنش", 0);
    }

    @Override
    public void onLimitLoading() {

    }

    @Override
    public void onLimitLoaded(Long depositId, PaymentLimits res) {
        // Ignores a result that arrives after the fragment has been detached.
        if (!isAdded())
            return;
        // Type 3 checks the Shetab totals and every other type the Shaparak totals. Example:
        // amount 5,000,000 with 20,000,000 already spent and a 25,000,000 cap gives exactly
        // 25,000,000, which is not over and submits. One more rial is over.
        long dailyAmount = transferType ==3 ?  res.getSumAmountShetab() :  res.getSumAmountShaparak();
        long maxDailyAmount = transferType ==3 ?  res.getMaxAmountShetab() :  res.getMaxAmountShaparak();
        if ( (transferAmount+dailyAmount > maxDailyAmount) ){
            // Over the limit: a missing setting or "0" refuses and "1" asks the user. Any other
            // value submits as usual through checkAndSubmit.
            SettingItem request = ItemCache.findItemById("ActiveOnlineTransferRequest");
            if(request == null ||  request.getValue().equals("0"))
                showErrorDialog("انجام تراکنش با شکست مواجه شده است", "مبلغ تراکنش بیش از سقف مجاز می باشد");
            else if(request.getValue().equals("1")){
                showConfirmDialog();
            } else
                checkAndSubmit(accountTransferRequest);
        } else
            checkAndSubmit(accountTransferRequest);
    }

    @Override
    public void onContactsLoaded(List<Contact> res) {
        // Keeps the previous session list when the result is null.
        if (res != null) {
            AppSession.contacts = res;
        }
    }

    private void submitRequest(TransferRequestBuilder request) {
        // The field is referenced through this because the parameter shadows it; a task still
        // pending or running makes the tap a no-op.
        if (this.request == null || this.request.getStatus() == AsyncTask.Status.FINISHED) {
            this.request = new ApiTasks.CardActionTask(this, request);
            this.request.execute();
        }
    }

}
