/*
 * Shows the balance, the withdrawable amount and the card number of the Account passed in its
 * arguments under "account".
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
import app.model.Account;

/** An account's balance, what can be withdrawn, and its card. */
public class AccountBalanceFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account_balance, container, false);
        // The arguments must hold the account, as AccountPagerAdapter.init supplies. The card
        // number is shown only when the card is active and is left blank otherwise.
        Account account = (Account) getArguments().getSerializable("account");
        ((TextView) view.findViewById(R.id.lblAccountDebit)).setText(ReceiptUtils.formatRial(account.getDebit(), true));
        ((TextView) view.findViewById(R.id.lblAmountForTake)).setText(ReceiptUtils.formatRial(account.getAmountForTake(), true));
        ((TextView) view.findViewById(R.id.lblCardNo)).setText(account.isCardActive() ? ReceiptUtils.formatCardNumber(account.getCardNumber()) : "");
        return view;
    }
}
