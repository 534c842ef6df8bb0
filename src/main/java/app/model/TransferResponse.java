/*
 * Extends the API result envelope with a transfer's SanadNo, SerialNo and ErrorCode, all read from
 * the same JSON object.
 */
package app.model;

import org.json.JSONObject;

public class TransferResponse extends ApiResult {
    private long sanadNo;
    private String serialNo;
    private int errorCode;

    /** The envelope and the posting's numbers; null when the envelope is incomplete. */
    public static TransferResponse fromJson(JSONObject object) {
        // The envelope is parsed first, and its fields are copied onto a new instance because
        // ApiResult.fromJson returns a plain ApiResult.
        ApiResult envelope = ApiResult.fromJson(object);
        if (envelope == null)
            return null;
        TransferResponse response = new TransferResponse();
        response.setSuccess(envelope.isSuccess())
                .setMessage(envelope.getMessage())
                .setUserMessage(envelope.getUserMessage())
                .setStatus(envelope.getStatus())
                .setResultId(envelope.getResultId());
        // Absent keys fall back to 0 for the two numbers and to an empty string for the serial, so
        // these three fields never make parsing fail.
        response.sanadNo = object.optLong("SanadNo");
        response.serialNo = object.optString("SerialNo", "");
        response.errorCode = object.optInt("ErrorCode");
        return response;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public long getSanadNo() {
        return sanadNo;
    }

    public String getSerialNo() {
        return serialNo;
    }
}
