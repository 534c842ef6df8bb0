/*
 * Shows a summary of a loan installment payment built from the arguments LoanInsPayGetInfoFragment
 * passes, and sends the transfer when the user confirms. The confirm click builds a request from
 * the session credentials and the stored fields and runs a CardActionTask. Its callbacks first
 * show a waiting dialog, then close it and the parent dialog and show a ResultDialogFragment with
 * either a receipt or an error. onStart may send a contact insert once, and onPaymentResult
 * reloads the session contact list that onContactsLoaded stores.
 */
package app.transfer;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.valdelix.fragment.ResultDialogFragment;
import com.valdelix.models.Contact;
import com.valdelix.models.ContactInfo;
import com.valdelix.models.ContactInsert;
import com.eshqabad.mobilebank.R;

import app.client.ApiTasks;
import app.client.WaitingDialogHelper;
import app.common.AppSession;
import app.common.Pair;
import app.common.ReceiptUtils;
import app.model.Account;
import app.model.ApiResult;
import app.model.LoanInfo;
import app.model.TransferRequestBuilder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LoanInsPaySummaryFragment extends Fragment implements View.OnClickListener, ApiTasks.CardActionListener,
        ApiTasks.PaymentResponseListener, ApiTasks.ContactListListener {

    public final static String TAG = LoanInsPaySummaryFragment.class.getSimpleName();
    private boolean accountIsCommon;
    private String sourceAccountNo;
    private String loanNo;
    private long loanInsAmount;
    /**
     * Account balance figure from the form. bindViews shows debit minus transferAmount as the
     * final value.
     */
    private long debit;
    private long transferAmount;
    private String comment;
    private String loanOwner;
    /**
     * Cleared once the insert is sent, so the insert runs at most once per instance even though
     * onStart runs on every start.
     */
    private boolean saveContact;
    /**
     * Held so that a second request cannot start while one is still pending or running.
     */
    private ApiTasks.CardActionTask transferTask;
    /**
     * Value and label pairs for the receipt, filled only when a payment result is successful.
     */
    private List<Pair<String, String>> summaryItems;


    /**
     * Arguments that are missing keep the field defaults of null, 0 or false.
     */
    private void initArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            accountIsCommon = arguments.getBoolean("account_is_common");
            loanNo = arguments.getString("loan_no");
            loanInsAmount = arguments.getLong("loan_ins_amount");
            sourceAccountNo = arguments.getString("source_account_no");
            debit = arguments.getLong("debit");
            transferAmount = arguments.getLong("transfer_amount");
            comment = arguments.getString("comment");
            loanOwner = arguments.getString("loan_owner");
            saveContact = arguments.getBoolean("save_contact", false);
        }

        summaryItems = new ArrayList<>();
    }

    /**
     * The final value is computed, not passed in. For example, a debit of 5000000 and a
     * transferAmount of 1200000 show 3800000, each formatted as rial.
     */
    private void bindViews(View view) {
        TextView accNoLabel = view.findViewById(R.id.lblAccNo);
        TextView debitLabel = view.findViewById(R.id.lblAccountDebit);
        TextView loanNoLabel = view.findViewById(R.id.lblLoanNo);
        TextView insAmountLabel = view.findViewById(R.id.lblTransferAmount);
        TextView finalCreditLabel = view.findViewById(R.id.lblFinalDebit);
        TextView commentLabel = view.findViewById(R.id.lblComment);
        TextView loanOwnerLabel = view.findViewById(R.id.lbl_loan_owner);
        Button confirmButton = view.findViewById(R.id.btn_confirm);

        accNoLabel.setText(Account.formatAccNo(sourceAccountNo));
        debitLabel.setText(ReceiptUtils.formatRial(debit, true));
        loanNoLabel.setText(LoanInfo.formatLoanNumber(loanNo));
        insAmountLabel.setText(ReceiptUtils.formatRial(transferAmount, true));
        finalCreditLabel.setText(ReceiptUtils.formatRial(debit - transferAmount, true));
        confirmButton.setOnClickListener(this);
        commentLabel.setText(comment);
        loanOwnerLabel.setText(loanOwner);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initArguments();
        View rootView = inflater.inflate(R.layout.fragment_loan_ins_pay_summary, container, false);

        bindViews(rootView);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // The request is built on every click but sent only for the confirm button. The loan
        // number is used as the destination account number, and the same comment goes to both
        // sides.
        TransferRequestBuilder transferRequest = TransferRequestBuilder.create()
                .setUserName(AppSession.userName)
                .setPassword(AppSession.password)
                .setSourceAccNo(sourceAccountNo)
                .setDestinationAccNo(loanNo)
                .setAmount(transferAmount)
                .setSourceComment(comment)
                .setDestinationComment(comment);

        switch (v.getId()) {
            case R.id.btn_confirm:
             // A new task is created each time, because an AsyncTask can execute only once. Taps
             // while the previous task is pending or running are ignored.
             if(transferTask == null || transferTask.getStatus() == AsyncTask.Status.FINISHED){
                 transferTask = new ApiTasks.CardActionTask(LoanInsPaySummaryFragment.this, transferRequest);
                 transferTask.execute();
             }
                break;
        }
    }

    @Override
    public void onStart(){
        super.onStart();
        if (saveContact){
            ContactInsert insertContact = new ContactInsert()
                    .setClientID((int)AppSession.getClientId())
                    .setName(loanOwner)
                    .setType(ContactInfo.ContactType.Loan.ordinal())
                    .setValue(loanNo);
            (new ApiTasks.ContactInsertTask(LoanInsPaySummaryFragment.this, insertContact)).execute();
            saveContact = false;
        }
    }

    @Override
    public void onCardActionLoading() {
        // Shown when the task starts loading and closed first in onCardActionResult.
        WaitingDialogHelper.showWaitingDialog(getActivity(), "در حال ارسال درخواست برای پرداخت قسط...", 0);
    }

    @Override
    public void onCardActionResult(ApiResult apiResult) {
        WaitingDialogHelper.dismissWaitingDialog(getActivity());
        ((DialogFragment) getParentFragment()).dismiss();
        if (apiResult.isSuccess()) {
            ResultDialogFragment dialogFragment = new ResultDialogFragment();
            Bundle args = new Bundle();
            // A successful result with a non-zero result id gets the payment receipt title and the
            // success flag. A result id of 0 gets the request receipt title and the warning flag
            // instead.
            args.putString("dialog_title",
                    (apiResult.getResultId() != 0)? getString(R.string.loan_ins_payment_receipt) : getString(R.string.loan_ins_payment_request_receipt));
            if (apiResult.getResultId() != 0) {
                args.putBoolean("success", true);
            } else {
                args.putBoolean("warning", true);
            }
            args.putString("message_title", ReceiptUtils.formatRial(transferAmount, true));
            // Each pair holds the value first and the label second. The first row has an empty
            // value and only carries the title label.
            summaryItems.add(new Pair<String, String>("", getString(R.string.sandugh_title)));
            summaryItems.add(new Pair<String, String>(LoanInfo.formatLoanNumber(loanNo), getString(R.string.to_loan_no)));
            summaryItems.add(new Pair<String, String>(loanOwner, getString(R.string.loan_owner)));
            summaryItems.add(new Pair<String, String>(ReceiptUtils.formatPersianDate(new Date()), getString(R.string.date)));
            summaryItems.add(new Pair<String, String>(ReceiptUtils.formatTimeOfDay(new Date(), true), getString(R.string.time)));
            summaryItems.add(new Pair<String, String>(String.valueOf(apiResult.getResultId()), getString(R.string.sanadNo)));
            // The API message is the last row, under a hard-coded label.
            summaryItems.add(new Pair<String, String>(apiResult.getMessage(), "نکته"));
            args.putSerializable("extra_field_value_list", (Serializable) summaryItems);
            dialogFragment.setArguments(args);
            dialogFragment.show(getActivity().getSupportFragmentManager(), ResultDialogFragment.TAG);
        } else {
            String userMessage = apiResult.getUserMessage();
            // Picks a message: the user message if it is non-blank and not the literal "null",
            // otherwise the API message if it is neither null nor "null", otherwise
            // R.string.error_message. For example, a user message of "  " with a message of "null"
            // shows the generic error.
            if (userMessage == null || userMessage.trim().length() == 0 || userMessage.equalsIgnoreCase("null")) {
                if (apiResult.getMessage() == null || apiResult.getMessage().equalsIgnoreCase("null")) {
                    userMessage = getString(R.string.error_message);
                } else {
                    userMessage = apiResult.getMessage();
                }
            }
            ResultDialogFragment dialogFragment = new ResultDialogFragment();
            Bundle args = new Bundle();
            args.putString("dialog_title", "خطا");
            args.putBoolean("success", false);
            args.putString("error_message", userMessage);
            args.putString("message_title", getString(R.string.error_title));
            dialogFragment.setArguments(args);
            dialogFragment.show(getActivity().getSupportFragmentManager(), ResultDialogFragment.TAG);

        }
    }


    @Override
    public void onPaymentResult(ApiResult apiResult) {
        // Only on success does it reload the client's contacts, so AppSession.contacts includes
        // any new entry.
        if (apiResult.isSuccess()){
            (new ApiTasks.ContactListTask(LoanInsPaySummaryFragment.this, AppSession.getClientId())).execute();
        }
    }

    @Override
    public void onContactsLoaded(List<Contact> contacts) {
        // A null list keeps the contacts already in the session.
        if (contacts != null) {
            AppSession.contacts = contacts;
        }
    }
}
