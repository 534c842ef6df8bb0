/*
 * Manages a single waiting dialog, found in the activity's fragment manager by
 * WaitingDialogFragment.TAG. Showing adds the fragment if it is absent, or else updates its
 * message. Dismissing runs at once in the foreground. While AppSession.inBackground is true it
 * only sets AppSession.pendingDialogDismiss, leaving the dismissal to whichever code checks that
 * flag later.
 */
package app.client;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import app.common.AppSession;
import app.transfer.WaitingDialogFragment;

public class WaitingDialogHelper {


    public static void dismissWaitingDialog(FragmentActivity activity) {
        try {
            // If the app is in the foreground but the activity is null, nothing happens and the
            // pending flag keeps its value.
            if (!AppSession.inBackground && activity != null) {
                DialogFragment dialogFragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(WaitingDialogFragment.TAG);

                if (dialogFragment != null) {
                    dialogFragment.dismiss();
                }
                // The flag is cleared even when no dialog was found, because the pending request
                // counts as handled.
                AppSession.pendingDialogDismiss = false;
            } else if (AppSession.inBackground) {
                AppSession.pendingDialogDismiss = true;
            }
        } catch (Exception e) {
            // Any exception is logged by message only and is not rethrown to the caller.
            Logger.logError(e.getMessage());
        }
    }

    /**
     * There is no null check or try here, so the activity must be non-null and its fragment
     * manager usable.
     */
    public static void showWaitingDialog(FragmentActivity activity, String message, int dialogBackgroundType) {
        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();

        DialogFragment waitingDialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(WaitingDialogFragment.TAG);

        // Only one dialog exists at a time. For an existing dialog only the message changes, and
        // dialogBackgroundType is ignored.
        if (waitingDialog == null) {
            Fragment dialogFragment = new WaitingDialogFragment();
            Bundle bundle = new Bundle();
            // The new fragment reads these argument keys, so they must stay in step with
            // WaitingDialogFragment.
            bundle.putString("waiting_message", message);
            bundle.putInt("dialog_background_type", dialogBackgroundType);
            dialogFragment.setArguments(bundle);
            fragmentTransaction.add(dialogFragment, WaitingDialogFragment.TAG).commit();
        } else {
            ((WaitingDialogFragment) waitingDialog).setMessage(message);
        }
    }

}
