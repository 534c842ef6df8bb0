/*
 * Fills a message view from its arguments. An HTML link line shows only when "link" is present. A
 * Lottie animation loads only when "image_id" is non-zero. An update button shows only if
 * setListener was called before the view was made, and a tap on it calls the listener's
 * onShareRequested.
 */
package app.transfer;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;
import com.eshqabad.mobilebank.R;

/** A message with its picture (a Lottie animation), an optional link and, when a listener is set, an update button. */
public class UpdateDialogFragment extends Fragment {
    private UpdateDialogListener listener;

    public interface UpdateDialogListener {
        void onShareRequested();
    }

    public void setListener(UpdateDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_update_dialog, container, false);
        Bundle args = getArguments();
        ((TextView) view.findViewById(R.id.lblMessage)).setText(args.getString("message"));
        TextView linkView = view.findViewById(R.id.lblLink);
        String link = args.getString("link");
        if (link == null) {
            linkView.setVisibility(View.GONE);
        } else {
            // The link text is parsed as HTML, and LinkMovementMethod makes its anchors respond to
            // taps; without it the link would show but not open.
            linkView.setText(Html.fromHtml(link));
            linkView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        LottieAnimationView imageView = view.findViewById(R.id.lottieView);
        if (args.getInt("image_id") != 0)
            imageView.setAnimation(args.getInt("image_id"));
        Button updateButton = view.findViewById(R.id.btnUpdate);
        // Visibility is decided once, when the view is made, so a listener set afterwards never
        // shows the button. The click lambda reads the field at tap time.
        updateButton.setVisibility(listener == null ? View.GONE : View.VISIBLE);
        updateButton.setOnClickListener(v -> listener.onShareRequested());
        return view;
    }
}
