/*
 * Loads five view animations from the app's animation resources once, in the constructor, and
 * hands them out through getters. showError and resetState switch an EditText between an error
 * look and its normal look. The error look is the shake animation plus a red rounded background
 * drawable. The normal look is the states drawable. The Context kept at construction is reused
 * later to look up those drawables.
 */
package app.client;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;

import com.eshqabad.mobilebank.R;

public class AnimationHelper {

    private Animation scaleUpAnim;
    private Animation scaleDownAnim;
    private Animation shakeAnim;
    private Animation rotateInAnim;
    private Animation rotateOutAnim;
    private Context context;

    /**
     * Each getter returns the instance loaded here, so repeated calls give back the same Animation
     * object rather than a fresh one.
     */
    public AnimationHelper(Context context) {

        this.context = context;

        scaleUpAnim = AnimationUtils.loadAnimation(context,
                R.anim.scale_up);

        scaleDownAnim = AnimationUtils.loadAnimation(context,
                R.anim.scale_down);

        shakeAnim = AnimationUtils.loadAnimation(context,
                R.anim.shake);

        rotateInAnim = AnimationUtils.loadAnimation(context,
                R.anim.rotate_in);

        rotateOutAnim = AnimationUtils.loadAnimation(context,
                R.anim.rotate_out);

    }

    public Animation getRotateInAnim() {
        return rotateInAnim;
    }

    public Animation getRotateOutAnim() {
        return rotateOutAnim;
    }

    public Animation getScaleDownAnim() {
        return scaleDownAnim;
    }

    public Animation getScaleUpAnim() {
        return scaleUpAnim;
    }

    public Animation getShakeAnim() {
        return shakeAnim;
    }

    /**
     * Starts the shake and swaps in the red background at once. The red background stays until
     * resetState is called on the same EditText.
     */
    public void showError(EditText editText) {

        editText.startAnimation(getShakeAnim());
        editText.setBackground(context.getResources().
                getDrawable(R.drawable.shape_rounded_rectange_red));

    }

    public void resetState(EditText editText) {

        editText.setBackground(context.getResources().
                getDrawable(R.drawable.rounded_edittext_states));

    }
}
