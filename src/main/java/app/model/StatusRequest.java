/*
 * Carries a MAC address string, an app version and a rating, each set through a setter that
 * returns the same request so the calls can be chained.
 */
package app.model;

public class StatusRequest {
    private String MacAddress;
    private String AppVersion;
    private float Rating;

    public StatusRequest setAppVersion(String appVersion) {
        this.AppVersion = appVersion;
        return this;
    }

    public StatusRequest setMacAddress(String macAddress) {
        this.MacAddress = macAddress;
        return this;
    }

    public StatusRequest setRating(float rating) {
        this.Rating = rating;
        return this;
    }
}
