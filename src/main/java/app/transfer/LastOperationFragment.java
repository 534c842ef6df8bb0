/*
 * Displays the result of a last operation: a title, a field value, a date and a Lottie animation,
 * all read from the fragment arguments. onCreateView reads the arguments before inflating and
 * binding, so the values are ready when the labels are filled. The animation is loaded but not
 * started; callers start it through playAnimation once the view exists.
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

public class LastOperationFragment extends Fragment {

    public static final String TAG = LastOperationFragment.class.getSimpleName();

    private String title, fieldValue, date;
    private int animation;

    private TextView titleLabel, fieldValueLabel, dateLabel;
    private LottieAnimationView animationView;


    private void readArguments(){
        Bundle args = getArguments();
        // With no arguments, the text fields stay null and the animation stays 0.
        if (args != null){
            title = args.getString("title");
            fieldValue = args.getString("field_value");
            date = args.getString("date");
            // The value is passed to setAnimation as a raw resource id; getInt returns 0 when the
            // key is missing.
            animation = args.getInt("animation");
        }
    }

    private void bindViews(View view){
        titleLabel = view.findViewById(R.id.lblTitle);
        fieldValueLabel = view.findViewById(R.id.lblFieldValue);
        dateLabel = view.findViewById(R.id.lblDate);
        animationView = view.findViewById(R.id.lottieView);

        titleLabel.setText(title);
        fieldValueLabel.setText(fieldValue);
        dateLabel.setText(date);

        animationView.setAnimation(animation);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        readArguments();
        View rootView = inflater.inflate(R.layout.fragment_last_operation, container, false);
        bindViews(rootView);
        return rootView;
    }

    /**
     * animationView is assigned only in onCreateView, so calling this before the view is created
     * throws a NullPointerException.
     */
    public void playAnimation() {
        animationView.playAnimation();
    }
}
