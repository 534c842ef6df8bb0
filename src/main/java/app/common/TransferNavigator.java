/*
 * Records tutorial progress as a bitmask stored under one SharedPreferences key. markStep ORs a
 * flag into the stored int. countCompletedSteps counts the set bits among the low 12, and
 * getProgressPercent turns that count into a percentage.
 */
package app.common;

import android.content.Context;
import android.content.SharedPreferences;

public class TransferNavigator {

    public static void markStep(Context context, int key) {

        SharedPreferences prefs = context.getSharedPreferences("com.eshqabad.mobilebank", Context.MODE_PRIVATE);
        int progress = prefs.getInt("tutorial_progress", 0);

        // OR makes marking the same key twice harmless; key 4 sets bit 2.
        progress |= key;

        prefs.edit().putInt("tutorial_progress", progress).apply();
    }

    public static int countCompletedSteps(Context context) {

        SharedPreferences prefs = context.getSharedPreferences("com.eshqabad.mobilebank", Context.MODE_PRIVATE);
        int progress = prefs.getInt("tutorial_progress", 0);
        int nSteps = 0;

        for(int i = 0; i < 12; i++) {

            // Only bits 0 to 11 are checked, so flags above bit 11 never count.
            int key = (progress >>> i) & 1;

            if(key == 1)
                nSteps++;
        }

        return nSteps;
    }

    public static int getProgressPercent(Context context) {

        // Five steps give 5 / 12 * 100 = 41.67, which is truncated to 41.
        return (int)((double)TransferNavigator.countCompletedSteps(context) / 12.0 * 100d);
    }
}
