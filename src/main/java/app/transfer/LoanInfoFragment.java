/*
 * Shows a summary of one loan passed in the fragment arguments: remaining amount, delay figures,
 * installment counts and a circle chart of installment progress. onCreateView reads the arguments
 * first, then inflates the layout and fills the views, because bindViews reads the loan that
 * readArguments stores.
 */
package app.transfer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.valdelix.components.CircleChart;
import com.eshqabad.mobilebank.R;

import app.common.ReceiptUtils;
import app.model.LoanInfo;

public class LoanInfoFragment extends Fragment {

    public static final String TAG = LoanInfoFragment.class.getSimpleName();

    /**
     * Set only from the "loan" argument. It stays null when the fragment has no arguments.
     */
    private LoanInfo loan;
    private CircleChart installmentChart;
    private TextView loanRemainLabel, delayCountLabel, delayAmountLabel, totalInstallmentsLabel,
        payedInstallmentsLabel;

    private void readArguments(){
        Bundle args = getArguments();
        if (args != null){
            loan = (LoanInfo) args.getSerializable("loan");
        }
    }

    /**
     * Looks up the labels and chart, then writes the loan values into them. The amounts go through
     * the Rial formatter, and the two installment counts are written as plain numbers.
     */
    private void bindViews(View view){
        installmentChart = view.findViewById(R.id.insChart);
        loanRemainLabel = view.findViewById(R.id.lblLoanRemain);
        delayCountLabel = view.findViewById(R.id.lblDelayCount);
        delayAmountLabel = view.findViewById(R.id.lblDelayAmount);
        totalInstallmentsLabel = view.findViewById(R.id.lblTotalIns);
        payedInstallmentsLabel = view.findViewById(R.id.lblPayedIns);

        loanRemainLabel.setText(ReceiptUtils.formatRial(loan.getRemain(), false));
        delayCountLabel.setText(ReceiptUtils.formatRial(loan.getDelayCount(), false));
        delayAmountLabel.setText(ReceiptUtils.formatRial(loan.getDelayAmount(), false));
        totalInstallmentsLabel.setText(String.valueOf(loan.getInsCount()));
        payedInstallmentsLabel.setText(String.valueOf(loan.getInsPayCount()));

        // The chart gets three slices: paid, delayed, and the rest of the total. For example, 12
        // installments with 5 paid and 2 delayed gives slices of 5, 2 and 5.
        installmentChart.setValues(new int [] {
                loan.getInsPayCount() // تعداد قسط پرداختی
                , loan.getDelayCount() // تعداد قسط تأخیری
                , (loan.getInsCount() // کل اقساط
                    - loan.getInsPayCount()
                    - loan.getDelayCount()) // تعداد اقساط باقی مانده
        });
        // The colors are matched to the values by position: paid, then delayed, then remaining.
        installmentChart.setColors(new int[] {
                getResources().getColor(R.color.turquoise)
                , getResources().getColor(R.color.sun)
                , getResources().getColor(R.color.milky)
        });
        // The chart animation is started after the values and colors are set.
        installmentChart.startAnimation(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        readArguments();
        View rootView = inflater.inflate(R.layout.fragment_loan_info, container, false);
        bindViews(rootView);
        return rootView;
    }
}
