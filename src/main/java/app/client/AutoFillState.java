package app.client;

import java.net.NetworkInterface;

/** Whether the one-time code was filled in from an SMS, and the device's network address sent with a rating. */
public class AutoFillState {
    private static boolean autoFilled;

    public static void setAutoFilled(boolean autoFilled) {
        AutoFillState.autoFilled = autoFilled;
    }

    /** The interface's hardware address as "aa:bb:cc:dd:ee:ff", or the all-zero address when it has none. */
    public static String getMacAddress(String interfaceName) {
        try {
            NetworkInterface networkInterface = NetworkInterface.getByName(interfaceName);
            byte[] address = networkInterface == null ? null : networkInterface.getHardwareAddress();
            if (address != null && address.length > 0) {
                StringBuilder text = new StringBuilder();
                for (byte b : address)
                    text.append(text.length() > 0 ? ":" : "").append(String.format("%02x", b));
                return text.toString();
            }
        } catch (Exception e) {
            Logger.logError(e.getMessage());
        }
        return "00:00:00:00:00:00";
    }
}
