/*
 * Shows details of one loan, passed as a serialized LoanInfo under the argument key "loan".
 * onCreateView reads the loan, inflates the layout, then fills the loan number, amount, settlement
 * date, payment id and next installment date, formatted through ReceiptUtils. The loan number and
 * payment id labels get long-press copy listeners, each given a string resource naming the field.
 */
package app.transfer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.eshqabad.mobilebank.R;

import app.common.ReceiptUtils;
import app.model.LoanInfo;

public class LoanInfoDetailFragment extends Fragment {

    public static final String TAG = LoanInfoDetailFragment.class.getSimpleName();

    private LoanInfo loan;
    private TextView loanNoLabel, loanAmountLabel, settleDateLabel,
            paymentIdLabel, nextInstallmentDateLabel;

    private void readArguments(){
        Bundle args = getArguments();
        if (args != null){
            // If there are no arguments or the key is absent, loan stays null and bindViews fails
            // at the first loan access.
            loan = (LoanInfo) args.getSerializable("loan");
        }
    }

    private void bindViews(View view){
        loanNoLabel = view.findViewById(R.id.lblLoanNo);
        loanAmountLabel = view.findViewById(R.id.lblLoanAmount);
        settleDateLabel = view.findViewById(R.id.lblSettleDate);
        paymentIdLabel = view.findViewById(R.id.lbl_loan_payment_id);
        nextInstallmentDateLabel = view.findViewById(R.id.lblNextInsDate);

        loanNoLabel.setText(loan.getFormattedLoanNo());
        // The listener receives the context and a localized label for the copied field.
        loanNoLabel.setOnLongClickListener(new ReceiptUtils.CopyOnLongClickListener(getContext(), getString(R.string.loan_number)));

        loanAmountLabel.setText(ReceiptUtils.formatRial(loan.getLoanAmount(), false));
        // Both dates go through formatPersianDate, just as the amount goes through formatRial.
        settleDateLabel.setText(ReceiptUtils.formatPersianDate(loan.getPayDate()));
        paymentIdLabel.setText(loan.getPaymentId());
        paymentIdLabel.setOnLongClickListener(new ReceiptUtils.CopyOnLongClickListener(getContext(), getString(R.string.loan_payment_id)));
        nextInstallmentDateLabel.setText(ReceiptUtils.formatPersianDate(loan.getNextInsDate()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This must run before bindViews, because bindViews dereferences loan without a null
        // check.
        readArguments();
        View rootView = inflater.inflate(R.layout.fragment_loan_info_detail, container, false);
        bindViews(rootView);
        return rootView;
    }
}
