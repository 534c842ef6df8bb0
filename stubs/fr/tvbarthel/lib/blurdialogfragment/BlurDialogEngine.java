/* STAND-IN for tvbarthel's BlurDialogFragment engine, which no registry here serves: a plain stand-in, it blurs nothing. */
package fr.tvbarthel.lib.blurdialogfragment;

import android.app.Activity;

public class BlurDialogEngine {

    /**
     * Ignores the activity and blurs nothing, unlike the library engine.
     */
    public BlurDialogEngine(Activity holdingActivity) {
    }
}
