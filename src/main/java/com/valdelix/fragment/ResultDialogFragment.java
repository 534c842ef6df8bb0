/*
 * Shows the outcome of an operation in a dialog. The arguments choose either a success or warning
 * result, shown by SuccessResultFragment with the title and extra fields, or an error, shown by
 * ErrorDialogFragment with the title and message; the card colour follows the same choice.
 * onCreateView loads the arguments, sets up the header in bindViews, places the result child and
 * notifies an ActivityCallbacks host. Back pops the child back stack or dismisses. Share passes
 * the result child's view and the extra fields, without their first entry, to ReceiptUtils.
 */
package com.valdelix.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import app.common.Pair;
import app.common.ReceiptUtils;
import app.transfer.ErrorDialogFragment;
import app.transfer.SuccessResultFragment;

import com.eshqabad.mobilebank.R;

import callback.ActivityCallbacks;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ResultDialogFragment extends MyBlurDialogFragment implements View.OnClickListener {

    public static final String TAG = ResultDialogFragment.class.getSimpleName();
    private Fragment resultFragment;
    private boolean success;
    private boolean warning;
    private String messageTitle;
    /**
     * Label/value pairs given to the success child and reused, minus the first one, for the shared
     * receipt.
     */
    private List<Pair<String, String>> extraFields;
    private String dialogTitle;
    private String errorMessage;
    private ImageButton shareButton;
    private ImageButton backButton;
    private CardView resultCard;
    private ImageButton saveButton;
    private TextView titleView;

    public ResultDialogFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the MyDialog theme before the dialog is created.
        setStyle(0, R.style.MyDialog);
    }

    /*
     * COMMON METHODS
     */

    private void onBack() {
        // Pops only when more than one child entry exists; otherwise the whole dialog closes.
        if (getChildFragmentManager().getBackStackEntryCount() > 1)
            getChildFragmentManager().popBackStack();
        else dismiss();
    }

    private void shareReceipt() {
        // Each pair is cloned, so removing the first entry below leaves this.extraFields unchanged
        // for the child. For example, with three fields the receipt gets the last two.
        final List<Pair<String, String>> extraFields = new ArrayList<>(this.extraFields.size() - 1);
        for (Pair<String, String> pair : this.extraFields) extraFields.add(pair.clone());
        extraFields.remove(0);
        // Sharing happens only while the share button is visible; the error branch in bindViews
        // hides it.
        if (shareButton.getVisibility() == View.VISIBLE) {
            final Pair<String, String> headerItem = new Pair<>(messageTitle,
                    getString(R.string.transfer_amount));
            View receiptView = resultFragment.getView();
            // The result child's current view is what gets shared, so the child must already have
            // created its view.
            ReceiptUtils.showShareDialog(getActivity(), receiptView, headerItem, extraFields, "Receipt");
        }
    }

    private void loadArguments() {
        final Bundle arguments = getArguments();
        if (arguments != null) {
            dialogTitle = arguments.getString("dialog_title");
            success = arguments.getBoolean("success");
            warning = arguments.getBoolean("warning");
            messageTitle = arguments.getString("message_title");
            errorMessage = arguments.getString("error_message");
            // The cast assumes the bundle holds a List of Pair under this key; a missing key
            // leaves extraFields null.
            extraFields = (List<Pair<String, String>>) arguments.getSerializable("extra_field_value_list");
        }
    }

    /*
     * MAIN ROUTINES
     */

    private void bindViews(View root) {
        resultCard = root.findViewById(R.id.mainLayout);
        titleView = root.findViewById(R.id.lblTitle);
        shareButton = root.findViewById(R.id.btnShare);
        backButton = root.findViewById(R.id.btnBack);
        saveButton = root.findViewById(R.id.btnSave);
        // success is checked before warning, so success=true with warning=true still gives the
        // turquoise card. Only the error branch hides save and share.
        if (success)
            resultCard.setCardBackgroundColor(getResources().getColor(R.color.turquoise));
        else if (warning)
            resultCard.setCardBackgroundColor(getResources().getColor(R.color.sun));
        else {
            resultCard.setCardBackgroundColor(getResources().getColor(R.color.peach));
            saveButton.setVisibility(View.INVISIBLE);
            shareButton.setVisibility(View.INVISIBLE);
        }
        titleView.setTextColor(getResources().getColor(R.color.lightGray));
        titleView.setText(dialogTitle);
        // One listener serves both buttons; onClick dispatches on the view id.
        backButton.setOnClickListener(this);
        backButton.setImageResource(R.drawable.ic_back_white);
        shareButton.setOnClickListener(this);
        showResultFragment();
    }

    private void showResultFragment() {
        final String resultTag;
        final Bundle bundle = new Bundle();
        // A warning alone still uses the success child, with a "warning" flag set to true. The
        // error child receives the message title under "error_title" instead.
        if (success || warning) {
            resultFragment = new SuccessResultFragment();
            resultTag = SuccessResultFragment.TAG;
            bundle.putString("message_title", messageTitle);
            if (warning) bundle.putBoolean("warning", true);
            bundle.putSerializable("extra_field_value_list", (Serializable) extraFields);
        } else {
            resultFragment = new ErrorDialogFragment();
            resultTag = ErrorDialogFragment.TAG;
            bundle.putString("error_title", messageTitle);
            bundle.putString("message", errorMessage);
        }
        resultFragment.setArguments(bundle);
        getChildFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, resultFragment, resultTag)
                .setTransition(4099)
                .commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        loadArguments();
        final View root = inflater.inflate(R.layout.fragment_dialog_layout, container, false);
        bindViews(root);
        showResultFragment();
        // The host is notified each time the view is created, but only if the activity implements
        // ActivityCallbacks.
        notifyHostClosed();
        return root;
    }

    @Override
    public void onClick(View view) {
        // Ids other than back and share fall through without action.
        switch (view.getId()) {
            case R.id.btnBack:
                onBack();
                break;
            case R.id.btnShare:
                shareReceipt();
                break;
        }
    }

    private void notifyHostClosed() {
        if (getActivity() instanceof ActivityCallbacks)
            ((ActivityCallbacks) getActivity()).onResultShown();
    }

}
