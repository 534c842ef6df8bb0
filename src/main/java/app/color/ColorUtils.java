/*
 * Static helpers that scale a colour's alpha, composite one colour over another and read colour
 * values from theme attributes through AttrResolver. blendColors scales the foreground alpha and
 * then passes both colours to compositeColor.
 */
package app.color;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

import app.resources.AttrResolver;

public class ColorUtils {
    public static int multiplyAlpha(int color, int alpha) {
        // The alpha is scaled with integer division, so the result is truncated. Colour alpha 200
        // with factor 128 gives 200*128/255 = 100. A factor of 255 keeps the alpha as it is, and 0
        // clears it.
        int newAlpha = Color.alpha(color) * alpha / 255;
        return androidx.core.graphics.ColorUtils.setAlphaComponent(color, newAlpha);
    }

    public static int resolveAttrColor(Context context, int attr, int defValue) {
        TypedValue value = AttrResolver.getTypedValue(context, attr);
        if (value != null) {
            return value.data;
        } else {
            return defValue;
        }
    }

    public static int blendColors(int bgColor, int fgColor, float alpha) {
        // The float is applied to the foreground's own alpha and rounded. An opaque foreground at
        // 0.5 gets alpha round(127.5) = 128.
        int finalColor = androidx.core.graphics.ColorUtils.setAlphaComponent(fgColor, Math.round(Color.alpha(fgColor) * alpha));
        return compositeColor(bgColor, finalColor);
    }

    public static int blendViewColors(View view, int baseColorAttr, int overlayColorAttr, float alpha) {
        int bgColor = resolveViewAttr(view, baseColorAttr);
        int fgColor = resolveViewAttr(view, overlayColorAttr);
        return blendColors(bgColor, fgColor, alpha);
    }

    public static int resolveThemeColor(Context context, int attr, String name) {
        return AttrResolver.resolveColorAttr(context, attr, name);
    }

    public static int resolveViewAttr(View view, int attr) {
        return AttrResolver.resolveViewColor(view, attr);
    }

    public static int resolveViewAttrColor(View view, int attr, int defValue) {
        return resolveAttrColor(view.getContext(), attr, defValue);
    }

    public static int compositeColor(int bgColor, int fgColor) {
        // The androidx method takes the foreground first, so the arguments are swapped to keep
        // this class's background-first order.
        return androidx.core.graphics.ColorUtils.compositeColors(fgColor, bgColor);
    }
}
