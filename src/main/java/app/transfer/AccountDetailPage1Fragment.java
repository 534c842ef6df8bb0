/*
 * Shows a read-only summary of one bank account passed in through the fragment's arguments.
 * onCreateView first reads the Account stored under "account", then inflates the layout and fills
 * seven labels from it. Amounts and the creation date are formatted through ReceiptUtils.
 */
package app.transfer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.eshqabad.mobilebank.R;

import app.common.ReceiptUtils;
import app.model.Account;

public class AccountDetailPage1Fragment extends Fragment {

    public static final String TAG = AccountDetailPage1Fragment.class.getSimpleName();
    /**
     * Set only by loadAccount; populateLabels reads it, so it must be filled before the view is
     * populated.
     */
    private Account account;

    /**
     * Each label id must exist in fragment_account_detail_page1, or its lookup returns null and
     * setText fails.
     */
    private void populateLabels(View v) {
        TextView typeLabel = v.findViewById(R.id.lblAccountType);
        TextView noLabel = v.findViewById(R.id.lblAccountNo);
        TextView paymentIdLabel = v.findViewById(R.id.lblPaymentId);
        TextView statusLabel = v.findViewById(R.id.lblStatus);
        TextView debitLabel = v.findViewById(R.id.lblAccountDebit);
        TextView minDebitLabel = v.findViewById(R.id.lblMinDebit);
        TextView createDateLabel = v.findViewById(R.id.lblCreateDate);

        typeLabel.setText(account.getAccTypeTitle());
        noLabel.setText(account.getFormattedAccNo());
        statusLabel.setText(account.getStatusTitle());
        debitLabel.setText(ReceiptUtils.formatRial(account.getDebit(), false));
        minDebitLabel.setText(ReceiptUtils.formatRial(account.getMinDebit(), false));
        createDateLabel.setText(ReceiptUtils.formatPersianDate(account.getCreateDate()));
        paymentIdLabel.setText(account.getPaymentId());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Runs before populateLabels, which dereferences account.
        loadAccount();
        View v = inflater.inflate(R.layout.fragment_account_detail_page1, container, false);
        populateLabels(v);
        return v;
    }

    private void loadAccount() {
        Bundle data = getArguments();
        // A bundle without the "account" key yields null here, which makes populateLabels fail on
        // its first getter.
        account = (Account) data.getSerializable("account");
    }
}
