/*
 * Loads a typeface from the app's assets and writes it by reflection into a static Typeface field
 * named by the caller, so later reads of that field get the custom font. Any failure, such as a
 * missing asset or an unknown field name, is logged and swallowed.
 */
package app.font;

import android.content.Context;
import android.graphics.Typeface;

import app.client.Logger;

import java.lang.reflect.Field;

public class FontOverride {

    private static final String TAG = "b";

    // Replaces a static Typeface field by reflection with a font loaded from the assets
    public static void overrideFont(Context context, String defaultFontNameToOverride, String customFontFileNameInAssets) {
        try {
            Typeface customFontTypeface = Typeface.createFromAsset(context.getAssets(), customFontFileNameInAssets);
            Field defaultFontTypefaceField = Typeface.class.getDeclaredField(defaultFontNameToOverride);
            defaultFontTypefaceField.setAccessible(true);
            // A null target works only because the field is static; an instance field name would
            // throw here, and the exception would be logged.
            defaultFontTypefaceField.set(null, customFontTypeface);
        } catch (Exception e) {
            Logger.errorWithTag(TAG, "Can not set custom font " + customFontFileNameInAssets + " instead of " + defaultFontNameToOverride);
        }
    }
}
