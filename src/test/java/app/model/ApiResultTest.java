package app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;

public class ApiResultTest {

    @Test
    public void readsTheFiveEnvelopeKeysAndRefusesAnIncompleteOne() throws Exception {
        JSONObject json = new JSONObject("{\"Success\":false,\"Message\":\"m\",\"UserMessage\":\"رمز اشتباه است\","
                + "\"Status\":-2,\"ResultID\":7}");
        ApiResult result = ApiResult.fromJson(json);
        assertFalse(result.isSuccess());
        assertEquals("رمز اشتباه است", result.getUserMessage());
        assertEquals(-2, result.getStatus());
        assertEquals(7, result.getResultId());

        json.remove("ResultID");
        assertNull(ApiResult.fromJson(json));
    }
}
