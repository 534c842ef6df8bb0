/*
 * Models a server reply parsed from a JSON object. fromJson reads five required keys into fields
 * through chained setters that each return this. A missing or mistyped key makes it print the
 * stack trace and return null, so callers must null-check the result.
 */
package app.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiResult {
    private boolean success;
    private String message;
    private String userMessage;
    private int status;
    private int resultId;

    public static ApiResult fromJson(JSONObject object) {

        ApiResult result = null;
        try {
            result = new ApiResult();
            // getBoolean and getInt throw JSONException when a key is absent or cannot be coerced,
            // which skips every setter after the failing key.
            result.setSuccess(object.getBoolean("Success"))
                    .setMessage(object.getString("Message"))
                    .setUserMessage(object.getString("UserMessage"))
                    .setStatus(object.getInt("Status"))
                    .setResultId(object.getInt("ResultID"));

        } catch (JSONException e) {
            e.printStackTrace();
            // Returns null rather than the partly filled object, so fields already set before the
            // failure are discarded.
            return null;
        }
        return result;
    }

    public String getMessage() {
        return message;
    }

    public int getResultId() {
        return resultId;
    }

    public int getStatus() {
        return status;
    }

    public String getUserMessage() {
        return userMessage;
    }

    public boolean isSuccess() {
        return success;
    }

    public ApiResult setMessage(String message) {

        this.message = message;
        return this;
    }

    public ApiResult setResultId(int resultId) {
        this.resultId = resultId;
        return this;
    }

    public ApiResult setStatus(int status) {
        this.status = status;
        return this;
    }

    public ApiResult setSuccess(boolean success) {
        this.success = success;
        return this;
    }

    public ApiResult setUserMessage(String userMessage) {
        this.userMessage = userMessage;
        return this;
    }
}
