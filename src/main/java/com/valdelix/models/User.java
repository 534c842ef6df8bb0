/*
 * Holds a user read from JSON: only UserName is required, and the other strings fall back to null
 * when their keys are absent.
 */
package com.valdelix.models;

import org.json.JSONException;
import org.json.JSONObject;

public class User {
    private String UserName;
    private String Password;
    private String VerifyKey;
    private String SessionToken;
    private Long ClientID;
    private String NationalCode;

    public static User fromJson(JSONObject jObject) throws JSONException {
        User user = new User();
        user.UserName = jObject.getString("UserName");
        // The null fallback applies only to a missing key; a JSON null comes back as the text
        // "null".
        user.Password = jObject.optString("Password", null);
        user.VerifyKey = jObject.optString("VerifyKey", null);
        user.SessionToken = jObject.optString("SessionToken", null);
        // has is also true for a key whose value is JSON null, and getLong then throws
        // JSONException. Without the key, ClientID stays null.
        if (jObject.has("ClientID"))
            user.ClientID = jObject.getLong("ClientID");
        user.NationalCode = jObject.optString("NationalCode", null);
        return user;
    }

    public long getClientId() {
        // Unboxing is guarded, so an absent client id reads as 0 instead of throwing.
        return ClientID == null ? 0 : ClientID;
    }

    public String getNationalCode() {
        return NationalCode;
    }

    public String getPassword() {
        return Password;
    }

    public String getSessionToken() {
        return SessionToken;
    }

    public String getUserName() {
        return UserName;
    }

    public String getVerifyKey() {
        return VerifyKey;
    }

    /**
     * Writes the session token field, the one getSessionToken returns.
     */
    public User setLoginToken(String loginToken) {
        this.SessionToken = loginToken;
        return this;
    }

    public User setPassword(String password) {
        this.Password = password;
        return this;
    }

    public User setUserName(String userName) {
        this.UserName = userName;
        return this;
    }
}
