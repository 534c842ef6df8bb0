/*
 * Encodes the sender and body into one SMS-DELIVER PDU byte by byte, then broadcasts it as
 * SMS_RECEIVED with the 3GPP format extra.
 */
package testsupport;

import android.content.Context;
import android.content.Intent;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/** Delivers a text as the SMS_RECEIVED broadcast a phone gets: one GSM SMS-DELIVER PDU in UCS-2. */
public class Sms {

    public static void deliver(Context context, String sender, String body) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00); // no SMSC
        pdu.write(0x04); // SMS-DELIVER
        String number = sender.replace("+", "");
        // The address length counts digits, not bytes, so it is taken before padding: "+98912"
        // gives 5.
        pdu.write(number.length());
        pdu.write(sender.startsWith("+") ? 0x91 : 0x81);
        String digits = number.length() % 2 == 0 ? number : number + "F";
        // Digits go two to a byte, second digit first, and an F pads an odd count: "98912" becomes
        // 0x89, 0x19, 0xF2.
        for (int i = 0; i < digits.length(); i += 2)
            pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        pdu.write(0x00); // protocol
        pdu.write(0x08); // UCS-2
        for (int b : new int[]{0x62, 0x21, 0x01, 0x21, 0x43, 0x65, 0x00})
            pdu.write(b);
        byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
        // The user-data length is in bytes, two per UTF-16 unit: "Hi" gives 4.
        pdu.write(text.length);
        pdu.write(text, 0, text.length);
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{pdu.toByteArray()}).putExtra("format", "3gpp");
        context.sendBroadcast(intent);
    }
}
