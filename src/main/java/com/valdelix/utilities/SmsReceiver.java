/*
 * Scans incoming SMS broadcasts and hands the body of each message whose sender contains the
 * branch's SMS panel string to one static listener. Screens register through setListener, and with
 * none set the messages are only logged. Nothing is read while AppSession disables SMS reading or
 * has no branch info.
 */
package com.valdelix.utilities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import app.client.Logger;

import app.common.AppSession;

public class SmsReceiver extends BroadcastReceiver {
    public static final String TAG = SmsReceiver.class.getSimpleName();
    /**
     * Static, so one listener is shared by every receiver instance: setting a new one replaces the
     * old, and null stops delivery.
     */
    private static SmsListener listener = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        if(AppSession.smsReadingDisabled || AppSession.branchInfo == null)
            return;
        Bundle data = intent.getExtras();

        Object[] pdus = (Object[]) data.get("pdus");

        for (int i = 0; i < pdus.length; i++) {
            byte[] pdu = (byte[]) pdus[i];
            SmsMessage message = SmsMessage.createFromPdu(pdu);
            String sender = message.getDisplayOriginatingAddress();
            Logger.infoWithTag(TAG, "SMS received from sender:" + sender);
            String messageBody = message.getMessageBody();
            // The body may hold one-time codes, so only its length is logged
            Logger.infoWithTag(TAG, "SMS body length: " + (messageBody == null ? 0 : messageBody.length()));
            if (listener != null && sender.contains(AppSession.branchInfo.getSmsPanel()))
                listener.onSmsReceived(messageBody);
        }
    }

    public static void setListener(SmsListener l) {
        listener = l;
    }


    public interface SmsListener {
        void onSmsReceived(String message);
    }
}
