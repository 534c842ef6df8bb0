/*
 * Wraps any caller-supplied fragment in a blurred dialog with a titled header and a back button.
 * The content comes from the "fragment" argument or from setContentFragment, and the title from
 * "dialog_title" or setDialogTitle. Back presses pop the child back stack and notify a
 * BackListener, or dismiss the dialog once that stack is empty. Dismissal notifies a
 * DismissListener.
 */
package com.valdelix.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.eshqabad.mobilebank.R;

import java.io.Serializable;

public class BasicDialogFragment extends MyBlurDialogFragment implements Serializable {

    public static final String TAG = BasicDialogFragment.class.getSimpleName();
    private Fragment content;
    private DismissListener dismissListener;
    private BackListener backListener;
    private String dialogTitle;
    private TextView titleView;

    public BasicDialogFragment() {
    }

    /**
     * If arguments exist, dialogTitle is always replaced by "dialog_title", which is null when
     * that key is absent. content is replaced only when "fragment" is present, so a fragment set
     * through setContentFragment survives.
     */
    private void loadArguments() {
        final Bundle arguments = getArguments();
        if (arguments != null) {
            if (arguments.containsKey("fragment"))
                content = (Fragment) arguments.getSerializable("fragment");
            dialogTitle = arguments.getString("dialog_title");
        }
    }

    /*
     * MAIN ROUTINES
     */

    private void bindViews(View root) {
        titleView = root.findViewById(R.id.lblTitle);
        ImageButton shareButton = root.findViewById(R.id.btnShare);
        ImageButton backButton = root.findViewById(R.id.btnBack);
        ImageButton saveButton = root.findViewById(R.id.btnSave);
        titleView.setText(dialogTitle);
        shareButton.setVisibility(View.GONE);
        backButton.setOnClickListener(this::handleBack);
        saveButton.setVisibility(View.GONE);
    }

    private void handleBack(View view) {
        final int backStack = getChildFragmentManager().getBackStackEntryCount();
        // showContent does not add the content to the back stack. A count above 0 therefore means
        // the content pushed screens of its own, and at 0 the dialog closes.
        if (backStack > 0) {
            getChildFragmentManager().popBackStack();
            if (backListener != null) backListener.onBack();
        } else dismiss();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        loadArguments();
        // The content is placed at attach time, so setContentFragment must be called before the
        // dialog is shown.
        showContent();
    }

    private void showContent() {
        if (content != null)
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, content, TAG)
                    .setTransition(4099)
                    .commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        loadArguments();
        final View root = inflater.inflate(R.layout.fragment_dialog_layout, container, false);
        bindViews(root);
        return root;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) dismissListener.onDismissed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setDialogTitle(String dialogTitle) {
        this.dialogTitle = dialogTitle;
        // Before the view exists, only the field is set. bindViews applies it later, unless
        // loadArguments has overwritten it in the meantime.
        if (titleView != null)
            titleView.setText(dialogTitle);
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public void setContentFragment(Fragment content) {
        this.content = content;
    }

    public void setBackListener(BackListener backListener) {
        this.backListener = backListener;
    }

    public interface DismissListener {
        void onDismissed();
    }

    public interface BackListener {
        void onBack();
    }
}
