/*
 * Parses server JSON into the result envelope, the transfer response, the user, a contact and an
 * account. The tests check which keys are required and how a JSON null and the text null are read.
 * An envelope that lacks a required key yields null rather than an exception.
 */
package app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valdelix.models.Contact;
import com.valdelix.models.User;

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

        // Dropping only ResultID from an otherwise complete envelope is enough to make fromJson
        // return null.
        json.remove("ResultID");
        assertNull(ApiResult.fromJson(json));
    }

    @Test
    public void transferResponseReadsTheEnvelopeAndThePosting() throws Exception {
        // A failed transfer carries ErrorCode but no SanadNo, and the missing posting number reads
        // as 0.
        TransferResponse response = TransferResponse.fromJson(new JSONObject("{\"Success\":false,\"Message\":\"\","
                + "\"UserMessage\":\"سقف انتقال\",\"Status\":0,\"ResultID\":0,\"ErrorCode\":-122}"));
        assertFalse(response.isSuccess());
        assertEquals(-122, response.getErrorCode());
        assertEquals(0, response.getSanadNo());

        // On success the posting number and the serial are both read, and the serial stays a
        // string.
        response = TransferResponse.fromJson(new JSONObject("{\"Success\":true,\"Message\":\"\",\"UserMessage\":\"\","
                + "\"Status\":0,\"ResultID\":0,\"SanadNo\":4512,\"SerialNo\":\"77\"}"));
        assertTrue(response.isSuccess());
        assertEquals(4512, response.getSanadNo());
        assertEquals("77", response.getSerialNo());
        // Success alone, without the rest of the envelope, is refused in the same way as in
        // ApiResult.
        assertNull(TransferResponse.fromJson(new JSONObject("{\"Success\":true}")));
    }

    @Test
    public void readsTheLoggedInUserAndTheContactBook() throws Exception {
        User user = User.fromJson(new JSONObject("{\"UserName\":\"ali\",\"Password\":\"x\",\"VerifyKey\":\"k\","
                + "\"SessionToken\":\"t\",\"ClientID\":12}"));
        assertEquals(12, user.getClientId());
        assertEquals("t", user.getSessionToken());
        // NationalCode is absent from the JSON, so its getter returns null.
        assertNull(user.getNationalCode());

        Contact contact = Contact.FromJSON(new JSONObject("{\"ID\":3,\"ClientID\":12,\"Name\":\"رضا\",\"LastName\":null,"
                + "\"ContactInfo\":[{\"ID\":9,\"ContactID\":3,\"Type\":3,\"Value\":\"6037991234567890\"}]}"));
        // A JSON null last name is read as an empty string, while the nested entry keeps its own
        // ID and type.
        assertEquals("", contact.getLastName());
        assertEquals(3, contact.getContactInfoList().get(0).getType());
        assertEquals(9, contact.getContactInfoList().get(0).getId());
    }

    @Test
    public void anAccountNumberSentAsTheNullMarkerIsNoNumber() throws Exception {
        Account account = Account.fromJson(new JSONObject("{\"AccNo\":\"null\",\"AccStatus\":1,\"AccStatusTitle\":\"فعال\","
                + "\"AccTypeID\":1,\"AmountForTake\":0,\"SuspAmount\":0,\"Debit\":0,\"MinDebit\":0,\"PaymentID\":\"\","
                + "\"BookId\":0,\"CreateDate\":\"null\",\"LastTransDate\":\"null\"}"));
        // The text null is accepted in AccNo, CreateDate and LastTransDate, and the account number
        // comes back as null.
        assertNull(account.getAccNo());
    }
}
