/*
 * Accepts broadcasts and ignores them, since onReceive takes no action for any intent.
 */
package com.valdelix.utilities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class InstallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
