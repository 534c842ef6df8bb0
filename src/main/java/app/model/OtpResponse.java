/*
 * Reads a one-time code's id and its lifetime in minutes from JSON.
 */
package app.model;

import org.json.JSONException;
import org.json.JSONObject;

public class OtpResponse {
    private long otpId;
    private int lifeTimeMinutes;

    /**
     * Throws JSONException when "OtpID" or "LifeTimeMinutes" is absent or not numeric, so a caller
     * never gets a half-filled object.
     */
    public static OtpResponse fromJson(JSONObject jObject) throws JSONException {
        OtpResponse otp = new OtpResponse();
        otp.otpId = jObject.getLong("OtpID");
        otp.lifeTimeMinutes = jObject.getInt("LifeTimeMinutes");
        return otp;
    }

    public int getLifeTimeMinutes() {
        return lifeTimeMinutes;
    }

    public long getOtpId() {
        return otpId;
    }
}
