/*
 * Shows a pending payment's id and owner and lists the fund's accounts at other banks, all taken
 * from the arguments. GatewayAdapter calls onCopy with the text a row wants copied.
 */
package app.transfer;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eshqabad.mobilebank.R;

import app.client.ToastMessages;
import app.model.OfflinePaymentInfo;
import app.pager.GatewayAdapter;

/** While the bank gateway is down: the payment id, the owner, and the fund's accounts at other banks to pay into. */
public class BankPaymentFragment extends Fragment implements GatewayAdapter.OnCopyListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bank_payment, container, false);
        // Expects "paymentId", "owner" and the OfflinePaymentInfo under "banckInfo". The info must
        // be non-null because its accounts feed the list directly.
        Bundle args = getArguments();
        ((TextView) view.findViewById(R.id.lblPaymentId)).setText(args.getString("paymentId"));
        ((TextView) view.findViewById(R.id.lblOwner)).setText(args.getString("owner"));
        OfflinePaymentInfo info = (OfflinePaymentInfo) args.getSerializable("banckInfo");
        RecyclerView banks = view.findViewById(R.id.recycler_view);
        banks.setLayoutManager(new LinearLayoutManager(getContext()));
        // This fragment is the copy listener, so copy actions from every row end up in onCopy.
        banks.setAdapter(new GatewayAdapter(getContext(), info.getBankAccounts(), this));
        return view;
    }

    @Override
    public void onCopy(View view, String data) {
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // Replaces the clipboard contents with the text, labelled "bank", then confirms with a
        // toast that begins with that text.
        clipboard.setPrimaryClip(ClipData.newPlainText("bank", data));
        ToastMessages.showToast(getContext(), data + " کپی شد", true);
    }
}
