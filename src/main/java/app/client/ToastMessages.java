/*
 * Shows custom toasts built from the toast_error_layout view. Each call inflates a new layout, and
 * bindViews stores its text view and card in static fields. The caller then sets the text and
 * background through those fields and shows the toast. The static fields always point at the most
 * recently inflated view, so they must be used right after createToastView.
 */
package app.client;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.eshqabad.mobilebank.R;

import app.model.ApiResult;

public class ToastMessages {

    private static TextView messageView;
    private static CardView cardView;

    /**
     * A null context returns without showing anything. Errors use the short duration and a dark
     * translucent background.
     */
    public static void showError(Context context, String message) {
        if (context == null)
            return;
        Toast toast;

        View view = createToastView(context);

        // This works only because createToastView has just pointed messageView at the new layout.
        messageView.setText(message);
        cardView.setCardBackgroundColor(context.getResources().getColor(R.color.coolBlack_trans_70));
        toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(view);
        toast.show();
    }

    private static View createToastView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout = inflater.inflate(R.layout.toast_error_layout, null);
        bindViews(layout);
        return layout;
    }

    /**
     * Both static fields are overwritten on every call, so a previous toast's views are no longer
     * reachable through them.
     */
    private static void bindViews(View layout) {
        messageView = layout.findViewById(R.id.toast_message);
        cardView = layout.findViewById(R.id.card_view);
    }

    /**
     * This uses the long duration. When status is false the card color is not set, so the layout's
     * own background stays.
     */
    public static void showToast(Context context, String message, boolean status) {
        if (context == null)
            return;
        View view = createToastView(context);

        messageView.setText(message);
        if (status)
            cardView.setCardBackgroundColor(context.getResources().getColor(R.color.turquoise_trans_70));
        Toast toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(view);
        toast.show();
    }

    /**
     * The response must not be null. Success gets the turquoise background, and failure keeps the
     * layout default.
     */
    public static void showResponse(Context context, ApiResult response) {
        showToast(context, response.getUserMessage(), response.isSuccess());
    }
}
