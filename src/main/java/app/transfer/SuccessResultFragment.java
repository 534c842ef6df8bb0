/*
 * Fills a receipt view from its arguments. The "message_title" text is shown in orange when
 * "warning" is true and in the lajan colour otherwise. Then one row view is added for each pair in
 * the serialized "extra_field_value_list".
 */
package app.transfer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.eshqabad.mobilebank.R;

import java.util.List;

import app.common.Pair;
import app.pager.TitleValueAdapter;

/** A receipt: the amount, then its rows (value, label), the first row as a centred header. */
public class SuccessResultFragment extends Fragment {
    public static final String TAG = SuccessResultFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_success_result, container, false);
        Bundle args = getArguments();
        TextView amountView = view.findViewById(R.id.lblAmount);
        amountView.setText(args.getString("message_title"));
        amountView.setTextColor(getResources().getColor(args.getBoolean("warning") ? R.color.orange : R.color.lajan));
        // The list arrives as a Serializable and is cast unchecked. A missing list leaves the
        // receipt with the amount line only.
        List<Pair<String, String>> rows = (List<Pair<String, String>>) args.getSerializable("extra_field_value_list");
        if (rows != null) {
            TitleValueAdapter adapter = new TitleValueAdapter(getContext(), rows);
            LinearLayout rowsLayout = view.findViewById(R.id.receiptRows);
            // The adapter serves only as a row factory. Each row view is made with no recycled
            // view and added straight to the LinearLayout, so every row exists at once rather than
            // in a scrolling list.
            for (int i = 0; i < adapter.getCount(); i++)
                rowsLayout.addView(adapter.getView(i, null, rowsLayout));
        }
        return view;
    }
}
