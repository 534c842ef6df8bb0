/*
 * Shows an error screen: on view creation it reads a title and message from the fragment
 * arguments, inflates the error layout, fills both labels and plays the error animation.
 */
package app.transfer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;
import com.eshqabad.mobilebank.R;

public class ErrorDialogFragment extends Fragment {

    public static final String TAG = ErrorDialogFragment.class.getSimpleName();

    private String errorTitle;
    private String errorMessage;

    /**
     * Callers must store the strings under "error_title" and "message"; with no arguments both
     * fields stay null.
     */
    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            errorTitle = args.getString("error_title");
            errorMessage = args.getString("message");
        }
    }

    private void bindViews(View view) {
        TextView lblError = view.findViewById(R.id.lblErrorMessage);
        TextView lblTitle = view.findViewById(R.id.lblErrorTitle);
        LottieAnimationView lottieAnimationView = view.findViewById(R.id.lottieView);

        lblTitle.setText(errorTitle);
        lblError.setText(errorMessage);

        lottieAnimationView.setAnimation(R.raw.error);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must run before bindViews, which reads the fields set here.
        readArguments();
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container.
        View view = inflater.inflate(R.layout.fragment_error_dialog, container, false);
        bindViews(view);
        return view;
    }
}
