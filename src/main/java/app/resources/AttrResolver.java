/*
 * Looks up attributes in a context's theme. One variant throws and names the calling component
 * when the attribute is not set.
 */
package app.resources;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;

/** Resolves theme attributes. */
public class AttrResolver {

    public static TypedValue getTypedValue(Context context, int attr) {
        TypedValue value = new TypedValue();
        // With resolveRefs true, an attribute that points to another is followed; null means the
        // theme lacks the attribute.
        return context.getTheme().resolveAttribute(attr, value, true) ? value : null;
    }

    public static int resolveColorAttr(Context context, int attr, String component) {
        TypedValue value = getTypedValue(context, attr);
        if (value == null)
            throw new IllegalArgumentException(component + " needs the theme attribute " + context.getResources().getResourceName(attr));
        // Returns the raw data word of the resolved value.
        return value.data;
    }

    public static int resolveViewColor(View view, int attr) {
        // The view's canonical class name labels the error message.
        return resolveColorAttr(view.getContext(), attr, view.getClass().getCanonicalName());
    }
}
