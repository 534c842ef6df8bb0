/*
 * Builds one tour page from its arguments. The three texts go straight into their labels. The
 * animation's resource id is kept in a field, so onPageShown can restart the animation whenever a
 * caller shows the page again, not only when the view is first made. Before the view exists,
 * onPageShown does nothing, since gifView is still null.
 */
package app.transfer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.eshqabad.mobilebank.R;
import com.valdelix.components.GifView;

/** One page of the first-run feature tour: an animation with its titles and message. */
public class FeatureFragment extends Fragment {
    private GifView gifView;
    private int gifId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feature, container, false);
        Bundle args = getArguments();
        gifView = view.findViewById(R.id.gifFeature);
        // 0 is the fallback when no animation is passed, and onPageShown then leaves the view as
        // the layout set it.
        gifId = args.getInt("gif_id", 0);
        ((TextView) view.findViewById(R.id.lblMainTitle)).setText(args.getString("main_title"));
        ((TextView) view.findViewById(R.id.lblTitle)).setText(args.getString("title"));
        ((TextView) view.findViewById(R.id.lblMessage)).setText(args.getString("message"));
        onPageShown();
        return view;
    }

    /** Plays the page's animation again from its start. */
    public void onPageShown() {
        if (gifView != null && gifId != 0)
            gifView.setImageResource(gifId);
    }
}
