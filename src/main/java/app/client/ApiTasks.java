/*
 * Wraps each remote service call in its own AsyncTask subclass, each paired with a listener
 * interface declared at the bottom of the class. A task stores its inputs in the constructor and
 * may notify its listener in onPreExecute. In doInBackground it builds a JSON body, or issues a
 * GET, sends it through HttpClient to a URL from WebServiceUrls, and parses the reply with
 * org.json and the models' own parsing methods. onPostExecute then hands the outcome to the
 * listener on the main thread. Many tasks keep an ApiResult in a field that doInBackground fills
 * and onPostExecute passes on, so a transport or parsing failure reaches the listener as a result
 * carrying a message rather than as an exception. Tasks that implement Cancelable keep their
 * HttpClient in a field so cancelTask can disconnect it while the request runs.
 */
package app.client;

import android.os.AsyncTask;

import app.common.Pair;
import app.common.ReceiptUtils;
import app.model.Account;
import app.model.AmountSummary;
import app.model.ApiResult;
import app.model.BranchInfo;
import app.model.CustomerInfo;
import app.model.DelayedLoan;
import app.model.InstallmentSummary;
import app.model.LoanInfo;
import app.model.OtpResponse;
import app.model.PaymentLimits;
import app.model.PermissionItem;
import app.model.PersonInfo;
import app.model.SettingItem;
import app.model.ShebaInfo;
import app.model.StatusRequest;
import app.model.Transaction;
import app.model.TransferRequestBuilder;
import app.model.TransferResponse;
import app.model.UserEntityInfo;

import com.valdelix.models.Contact;
import com.valdelix.models.ContactInfo;
import com.valdelix.models.ContactInsert;
import com.valdelix.models.ReleaseNote;
import com.valdelix.models.ResetPasswordDTO;
import com.valdelix.models.ShetabData;
import com.valdelix.models.StartPayment;
import com.valdelix.models.UpdateContact;
import com.valdelix.models.User;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Groups the nested task classes and their listener interfaces. It holds no instance state: only
 * the static TAG and cancelTask live at this level.
 */
public class ApiTasks {

    /**
     * Used by the log line in cancelTask. ContactInfoListTask and ContactUpdateTask declare no TAG
     * of their own, so their log lines and their toString also resolve to this value.
     */
    public static final String TAG = "i";

    /**
     * Implemented by the seven tasks that keep their HttpClient in a field: LoanListTask,
     * LoanAccountsTask, LoanInfoTask, ScheduleTask, LoanDetailTask, LoanRemainReportTask and
     * AccountsRemainTask. cancelWork disconnects that client rather than stopping the AsyncTask
     * itself.
     */
    public interface Cancelable {
        void cancelWork();
    }

    /**
     * Stops the network work of a running Cancelable task. A null task, or one that does not
     * implement Cancelable, fails the instanceof test and is ignored. A FINISHED task is skipped
     * because its request is already over. AsyncTask.cancel is never called here, so the task is
     * not marked cancelled: doInBackground carries on with whatever post yields after the
     * disconnect, and onPostExecute still runs and reaches the listener. Listeners of cancellable
     * tasks therefore have to expect a failure callback after a cancel.
     */
    public static void cancelTask(AsyncTask task) {
        if (task instanceof Cancelable)
            if (task.getStatus() != AsyncTask.Status.FINISHED) {
                ((Cancelable) task).cancelWork();
                // Six of the seven Cancelable tasks override toString to return their TAG, so the
                // warning names the class. LoanInfoTask keeps the default Object.toString, so its
                // line shows class name and hash code instead.
                Logger.warnWithTag(TAG, "Service " + task.toString() + " Canceled");
            }
    }

    /**
     * Sends a ContactInsert to the contact-set endpoint and hands the parsed ApiResult to a
     * PaymentResponseListener through onPaymentResult. PaymentLookupTask uses the same callback,
     * so a listener shared by both cannot tell from the callback alone which request answered.
     */
    public static class ContactInsertTask extends AsyncTask<Void, Void, ApiResult> {
        /**
         * Shadows ApiTasks.TAG, so this class logs and prints under its simple class name.
         */
        private static final String TAG = ContactInsertTask.class.getSimpleName();
        private PaymentResponseListener listener;
        private ContactInsert insert;

        public ContactInsertTask(PaymentResponseListener listener, ContactInsert insert) {
            this.listener = listener;
            this.insert = insert;
        }

        @Override
        protected ApiResult doInBackground(Void... voids) {
            // Stays null when post returns null, so in that case the listener receives null rather
            // than a failed ApiResult.
            ApiResult response = null;
            HttpClient client = new HttpClient();
            String responseText = "";

            try {
                JSONObject object = ReceiptUtils.toJson(insert);
                responseText = client.post(WebServiceUrls.setContactUrl(), object.toString());
                Logger.errorWithTag(TAG, "Response from url: " + responseText);
                // A null reply takes the else branch and only logs. A non-null reply that is not
                // valid JSON throws from the JSONObject constructor and is handled in the catch.
                if (responseText != null) {
                    JSONObject responseObject = new JSONObject(responseText);
                    response = ApiResult.fromJson(responseObject);
                } else {
                    Logger.errorWithTag(TAG, "Couldn't get json from server.");
                }

            } catch (JSONException e) {
                Logger.errorWithTag(TAG, "Json parsing error: " + e.getMessage());
                // A parse failure is reported with resultId -1 and the raw reply text as message.
                // Together with the null-reply case above, a listener sees either null or a result
                // with resultId -1 when this request fails.
                response = new ApiResult().setResultId(-1).setMessage(responseText);
            }

            return response;
        }

        @Override
        protected void onPostExecute(ApiResult result) {
            super.onPostExecute(result);
            // A null listener is allowed; the result is then simply dropped.
            if (listener != null) {
                listener.onPaymentResult(result);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public String toString() {
            return TAG;
        }
    }


    /**
     * Fetches the contacts of one client by posting its clientId and returns them as a list. The
     * listener only ever sees the list. It is empty both when the server reports no contacts and
     * when the request or parsing fails, so onContactsLoaded cannot tell those cases apart.
     */
    public static class ContactListTask extends AsyncTask<Void, Void, List<Contact>> {
        private static final String TAG = ContactListTask.class.getSimpleName();
        private ContactListListener listener;
        private long clientId;

        public ContactListTask(ContactListListener listener, long id) {
            this.listener = listener;
            clientId = id;
        }

        @Override
        protected List<Contact> doInBackground(Void... voids) {
            // Starts empty and is returned as is on every failure path, so the result is never
            // null.
            List<Contact> contacts = new ArrayList<>();
            HttpClient client = new HttpClient();

            try {
                JSONObject jsonObject = new JSONObject().put("clientId", clientId);
                String responseText = client.post(WebServiceUrls.getContactListUrl(), jsonObject.toString());

                Logger.errorWithTag(TAG, "Response from url: " + responseText);

                if (responseText != null) {
                    JSONObject responseObject = new JSONObject(responseText);
                    ApiResult apiResult = ApiResult.fromJson(responseObject);

                    // Contacts are read only when ApiResult.fromJson reports success. A successful
                    // reply without DTOList makes getJSONArray throw, which lands in the catch and
                    // leaves the list empty.
                    if (apiResult != null && apiResult.isSuccess()) {
                        JSONArray contactsArray = responseObject.getJSONArray("DTOList");

                        // If an element fails to parse partway, the contacts already added stay in
                        // the list and are returned. For example, a failure at index 3 of 5 yields
                        // the three contacts from indices 0 to 2.
                        for (int i = 0; i < contactsArray.length(); i++) {
                            contacts.add(Contact.FromJSON(contactsArray.getJSONObject(i)));
                        }
                    }

                } else {
                    Logger.errorWithTag(TAG, "Couldn't get json from server.");
                }

            } catch (JSONException e) {
                Logger.errorWithTag(TAG, "Json parsing error: " + e.getMessage());
            }

            return contacts;
        }

        @Override
        protected void onPostExecute(List<Contact> list) {
            super.onPostExecute(list);
            if (listener != null) {
                listener.onContactsLoaded(list);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public String toString() {
            return TAG;
        }
    }

    /**
     * Loads the ContactInfo entries of a client, posting the id under the key id rather than
     * clientId, and reports both the list and an ApiResult kept in a field. The list is never
     * null. The ApiResult carries the failure reason that an empty list alone cannot show.
     */
    public static class ContactInfoListTask extends AsyncTask<Void, Void, ArrayList<ContactInfo>> {

        private ContactInfoListListener listener;
        private long clientId;
        private ApiResult response;

        public ContactInfoListTask(ContactInfoListListener listener, long clientId) {
            this.listener = listener;
            this.clientId = clientId;
        }

        @Override
        protected ArrayList<ContactInfo> doInBackground(Void... params) {

            ArrayList<ContactInfo> list = new ArrayList<>();
            HttpClient client = new HttpClient();
            // Created before the request so the null-reply branch and the catch have an object to
            // mark as failed. A parsed reply replaces it.
            response = new ApiResult();
            String responseText = "";

            try {
                JSONObject postObject = new JSONObject().put("id", clientId);
                responseText = client.post(WebServiceUrls.contactInfoGetListUrl(), postObject.toString());
                Logger.errorWithTag(TAG, "Response from url: " + responseText);

                if (responseText != null) {
                    JSONObject responseObject = new JSONObject(responseText);
                    // From here on the field is whatever ApiResult.fromJson returned; the null
                    // check below allows for that value being null.
                    response = ApiResult.fromJson(responseObject);
                    if (response != null && response.isSuccess()) {
                        // In this reply the array is named ContactInfoList, not DTOList as in most
                        // of the list endpoints here.
                        JSONArray contactInfoArray = responseObject.getJSONArray("ContactInfoList");
                        for (int i = 0; i < contactInfoArray.length(); i++) {
                            list.add(ContactInfo.FromJSON(contactInfoArray.getJSONObject(i)));
                        }
                    }
                } else {
                    Logger.errorWithTag(TAG, "Couldn't get json from server.");
                    // The null-reply case sets the fixed fallback message. The catch below sets
                    // the raw reply text as the user message instead.
                    response.setSuccess(false).setUserMessage("خطای نامشخص در ارسال درخواست");
                }


            } catch (JSONException e) {
                Logger.errorWithTag(TAG, "Json parsing error: " + e.getMessage());
                response.setSuccess(false).setUserMessage(responseText);
            }

            return list;
        }

        @Override
        protected void onPostExecute(ArrayList<ContactInfo> result) {
            super.onPostExecute(result);
            if (listener != null) {
                // Both the ApiResult field written in doInBackground and the returned list go to
                // the listener. AsyncTask makes fields written in doInBackground visible in
                // onPostExecute on the main thread.
                listener.onContactInfoLoaded(response, result);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public String toString() {
            return TAG;
        }
    }

    /**
     * Posts an UpdateContact to the contact-update endpoint and returns the ApiResult, which is
     * also kept in the response field. Logging and toString use ApiTasks.TAG because this class
     * declares no TAG.
     */
    public static class ContactUpdateTask extends AsyncTask<Void, Void, ApiResult> {
        private ContactUpdateListener listener;
        private UpdateContact update;
        private ApiResult response;

        public ContactUpdateTask(ContactUpdateListener listener, UpdateContact update) {
            this.listener = listener;
            this.update = update;
        }

        @Override
        protected ApiResult doInBackground(Void... voids) {

            HttpClient client = new HttpClient();
            response = null;
            String responseText = "";
            try {
                JSONObject json = ReceiptUtils.toJson(update);
                responseText = client.post(WebServiceUrls.contactUpdateUrl(), json.toString());

                Logger.errorWithTag(TAG, "Response from url: " + responseText);
                if (responseText != null) {
                    JSONObject responseObject = new JSONObject(responseText);
                    response = ApiResult.fromJson(responseObject);
                } else {
                    Logger.errorWithTag(TAG, "Couldn't get json from server.");
                    // A null reply yields a fresh result marked unsuccessful, with the fixed
                    // fallback text as user message, so this task never returns null on that path.
                    response = new ApiResult();
                    response.setSuccess(false).setUserMessage("خطای نامشخص در ارسال درخواست");
                }
            } catch (JSONException e) {
                Logger.errorWithTag(TAG, "Json parsing error: " + e.getMessage());
                // A reply that is not valid JSON yields resultId -1 with the raw text in message,
                // not userMessage. The two failure shapes therefore fill different fields, and a
                // listener checking only one of them misses the other case.
                response = new ApiResult().setResultId(-1).setMessage(responseText);
            }

            return response;
        }

        @Override
        protected void onPostExecute(ApiResult apiResult) {
            super.onPostExecute(apiResult);
            if (listener != null) {
                listener.onContactUpdated(apiResult);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public String toString() {
            return TAG;
        }
    }

    /**
     * Posts a whole Contact to the full-set endpoint and returns the parsed ApiResult. Logging
     * uses an empty tag and toString returns an empty string. A null reply leaves the result null,
     * and the listener receives that null.
     */
    public static class ContactSaveTask extends AsyncTask<Void, Void, ApiResult> {
        private ContactSaveListener listener;
        private Contact contact;
        private ApiResult response;

        public ContactSaveTask(ContactSaveListener listener, Contact contact) {
            this.listener = listener;
            this.contact = contact;
        }

        @Override
        protected ApiResult doInBackground(Void... voids) {

            HttpClient client = new HttpClient();
            response = null;
            String responseText = "";

            try {
                JSONObject json = ReceiptUtils.toJson(contact);
                responseText = client.post(WebServiceUrls.contactFullSetUrl(), json.toString());

                Logger.errorWithTag("", "Response from url: " + responseText);
                if (responseText != null) {
                    JSONObject responseObject = new JSONObject(responseText);
                    response = ApiResult.fromJson(responseObject);
                } else {
                    Logger.errorWithTag("", "Couldn't get json from server.");
                }
            } catch (JSONException e) {
                Logger.errorWithTag("", "Json parsing error: " + e.getMessage());
                response = new ApiResult().setResultId(-1).setMessage(responseText);
            }

            return response;
        }

        @Override
        protected void onPostExecute(ApiResult apiResult) {
            super.onPostExecute(apiResult);
            if (listener != null) {
                listener.onContactSaved(apiResult);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public String toString() {
            return "";
        }
    }

    /**
     * Posts a body holding id set to itemId to the URL from WebServiceUrls.contactDeleteUrl and
     * reports the ApiResult through LookupListener. The constructor argument userId is stored
     * unchanged as itemId. As in ContactSaveTask, a null reply delivers null, and a parse failure
     * delivers resultId -1 with the raw text.
     */
    public static class LookupByIdTask extends AsyncTask<Void, Void, ApiResult> {
        private LookupListener listener;
        private long itemId;

        public LookupByIdTask(LookupListener listener, long userId) {
            this.listener = listener;
            itemId = userId;
        }

        @Override
        protected ApiResult doInBackground(Void... params) {
            ApiResult result = null;
            HttpClient client = new HttpClient();
            String responseText = "";

            try {
                JSONObject jsonObject = new JSONObject().put("id", itemId);
                responseText = client.post(WebServiceUrls.contactDeleteUrl(), jsonObject.toString());

                Logger.errorWithTag("", "Response from url: " + responseText);

                if (responseText != null) {
                    JSONObject responseObject = new JSONObject(responseText);
                    result = ApiResult.fromJson(responseObject);

                } else {
                    Logger.errorWithTag("", "Couldn't get json from server.");
                }

            } catch (JSONException e) {
                Logger.errorWithTag("", "Json parsing error: " + e.getMessage());
                result = new ApiResult().setResultId(-1).setMessage(responseText);
            }

            return result;
        }

        @Override
        protected void onPostExecute(ApiResult result) {
            super.onPostExecute(result);
            if (listener != null) {
                listener.onLookupResult(result);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public String toString() {
            return "";
        }
    }

    /**
     * Loads the PermissionItem entries of a client from the user-permissions endpoint.
     * onPreExecute signals loading, then onPostExecute passes the ApiResult field together with
     * the list. The list is null unless the reply parsed and reported success.
     */
    public static class AccountListTask extends AsyncTask<Void, Void, List<PermissionItem>> {
        public static final String TAG = AccountListTask.class.getSimpleName();
        private ApiResult response;
        private AccountListListener listener;
        private int clientId;

        public AccountListTask(AccountListListener listener, int clientId) {
            this.listener = listener;
            this.clientId = clientId;
        }

        @Override
        protected List<PermissionItem> doInBackground(Void... params) {

            HttpClient client = new HttpClient();
            response = new ApiResult();
            List<PermissionItem> permissions = null;
            // Seeded with the fixed fallback message. If JSONObject.put throws before post assigns
            // the reply, the catch reports this text. Once post runs, the seed is replaced by the
            // reply.
            String responseText = "خطای نامشخص در ارسال درخواست";

            try {
                JSONObject object = new JSONObject().put("clientId", clientId);
                responseText = client.post(WebServiceUrls.getUserPermissionsUrl(), object.toString());

                Logger.errorWithTag(TAG, "Response from url: " + responseText);

                if (responseText != null) {
                    JSONObject responseObject = new JSONObject(responseText);
                    response = ApiResult.fromJson(responseObject);
                    if (response != null && response.isSuccess()) {
                        JSONArray permissionsArray = responseObject.getJSONArray("DTOList");
                        // Presized to the array length. If an element fails to parse, the partly
                        // filled list is still returned, alongside an ApiResult that the catch has
                        // marked unsuccessful.
                        permissions = new ArrayList<>(permissionsArray.length());
                        for (int i = 0; i < permissionsArray.length(); i++) {
                            permissions.add(PermissionItem.fromJson(permissionsArray.getJSONObject(i)));
                        }
                    }

                } else {
                    Logger.errorWithTag(TAG, "Couldn't get json from server.");
                    response.setSuccess(false).setUserMessage("خطای نامشخص در ارسال درخواست");
                }

            } catch (JSONException e) {
                Logger.errorWithTag(TAG, "Json parsing error: " + e.getMessage());
                e.printStackTrace();
                response.setSuccess(false).setUserMessage(responseText);
            }

            return permissions;
        }

        @Override
        protected void onPostExecute(List<PermissionItem> permissions) {
            super.onPostExecute(permissions);
            if (listener != null) {
                listener.onAccountListLoaded(response, permissions);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground starts, so a listener can show
            // progress. It is skipped when the listener is null.
            if (listener != null) {
                listener.onAccountListLoading();
            }
        }

        @Override
        public String toString() {
            return TAG;
        }
    }

    /**
     * Posts a TransferRequestBuilder to the inter-branch transfer endpoint and returns an
     * ApiResult. Building the body and posting sit outside any try because neither throws
     * JSONException; only parsing the reply is guarded. Both failure branches mark the initial
     * ApiResult unsuccessful, so only a null from ApiResult.fromJson can make the result null.
     */
    public static class CardActionTask extends AsyncTask<Void, Void, ApiResult> {
        public static final String TAG = CardActionTask.class.getSimpleName();
        private TransferRequestBuilder card;
        private CardActionListener listener;

        public CardActionTask(CardActionListener listener, TransferRequestBuilder card) {
            this.card = card;
            this.listener = listener;
        }

        @Override
        protected ApiResult doInBackground(Void... params) {

            ApiResult result = new ApiResult();
            HttpClient client = new HttpClient();

            JSONObject jsonObject = ReceiptUtils.toJson(card);
            String responseText = client.post(WebServiceUrls.interBranchTransferUrl(), jsonObject.toString());
            Logger.errorWithTag(TAG, "Response from url: " + responseText);
            if (responseText != null) {
                try {
                    result = ApiResult.fromJson(new JSONObject(responseText));

                } catch (JSONException e) {
                    Logger.errorWithTag(TAG, "Json parsing error: " + e.getMessage());
                    e.printStackTrace();
                    // The failed parse keeps the initial ApiResult and puts the raw reply into its
                    // user message, so the caller can show what the server sent.
                    result.setSuccess(false).setUserMessage(responseText);
                }

            } else {
                Logger.errorWithTag(TAG, "Couldn't get json from server.");
                result.setSuccess(false).setUserMessage("خطای نامشخص در ارسال درخواست");
            }

            return result;
        }

        @Override
        protected void onPostExecute(ApiResult apiResult) {
            super.onPostExecute(apiResult);
            if (listener != null) {
                listener.onCardActionResult(apiResult);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (listener != null) {
                listener.onCardActionLoading();
            }
        }

        @Override
        public String toString() {
            return TAG;
        }
    }

    /**
     * Posts a TransferRequestBuilder to the online-transfer-request endpoint and returns a
     * TransferResponse. TransferResponse offers the same chained setSuccess and setUserMessage as
     * ApiResult, so failures are recorded in the returned object itself rather than in a separate
     * field.
     */
    public static class CardInfoTask extends AsyncTask<Void, Void, TransferResponse> {
        private final String TAG = CardInfoTask.class.getSimpleName();
        private CardInfoListener listener;
        private TransferRequestBuilder card;

        public CardInfoTask(CardInfoListener listener, TransferRequestBuilder card) {
            this.listener = listener;
            this.card = card;
        }

        @Override
        protected TransferResponse doInBackground(Void... params) {
            // Starts as an empty TransferResponse so both failure branches have an object to mark.
            // A successful parse replaces it entirely.
            TransferResponse response = new TransferResponse();
            HttpClient client = new HttpClient();

            JSONObject jsonObject = ReceiptUtils.toJson(card);
            String responseText = client.post(WebServiceUrls.onlineTransferRequestUrl(), jsonObject.toString());

            Logger.errorWithTag(TAG, "Response from url: " + responseText);

            if (responseText != null) {
                try {
                    response = TransferResponse.fromJson(new JSONObject(responseText));
                } catch (JSONException e) {
                    Logger.errorWithTag(TAG, "Json parsing error: " + e.getMessage());
                    e.printStackTrace();
                    response.setSuccess(false).setUserMessage(responseText);
                }

            } else {
                Logger.errorWithTag(TAG, "Couldn't get json from server.");
                response.setSuccess(false).setUserMessage("خطای نامشخص در ارسال درخواست");
            }

            return response;
        }

        @Override
        protected void onPostExecute(TransferResponse response) {
            super.onPostExecute(response);
            if (listener != null) {
                listener.onCardInfoLoaded(response);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (listener != null) {
                listener.onCardInfoLoading();
            }
        }

        @Override
        public String toString() {
            return TAG;
        }
    }

    /**
     * Mirrors CardInfoTask step for step, differing only in the endpoint, onlineTransferUrl
     * instead of onlineTransferRequestUrl, and in the listener callbacks. The two are separate
     * classes, so a change to the shared parsing has to be made in both to keep them alike.
     */
    public static class CardInfoAltTask extends AsyncTask<Void, Void, TransferResponse> {
        private final String TAG = CardInfoAltTask.class.getSimpleName();
        private CardInfoAltListener listener;
        private TransferRequestBuilder card;

        public CardInfoAltTask(CardInfoAltListener listener, TransferRequestBuilder card) {
            this.listener = listener;
            this.card = card;
        }

        @Override
        protected TransferResponse doInBackground(Void... params) {
            TransferResponse response = new TransferResponse();
            HttpClient client = new HttpClient();

            JSONObject jsonObject = ReceiptUtils.toJson(card);
            String responseText = client.post(WebServiceUrls.onlineTransferUrl(), jsonObject.toString());

            Logger.errorWithTag(TAG, "Response from url: " + responseText);

            if (responseText != null) {
                try {
                    response = TransferResponse.fromJson(new JSONObject(responseText));
                } catch (JSONException e) {
                    Logger.errorWithTag(TAG, "Json parsing error: " + e.getMessage());
                    e.printStackTrace();
                    response.setSuccess(false).setUserMessage(responseText);
                }

            } else {
                Logger.errorWithTag(TAG, "Couldn't get json from server.");
                response.setSuccess(false).setUserMessage("خطای نامشخص در ارسال درخواست");
            }

            return response;
        }

        @Override
        protected void onPostExecute(TransferResponse response) {
            super.onPostExecute(response);
            if (listener != null) {
                listener.onCardInfoAltLoaded(response);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (listener != null) {
                listener.onCardInfoAltLoading();
            }
        }

        @Override
        public String toString() {
            return TAG;
        }
    }

    /**
     * Starts a payment by posting ShetabData to startShetabTransferUrl. The StartPayment is read
     * from the StartPayment object of the reply, and only on success. The listener receives the
     * ApiResult field together with it, so payment is null whenever the response is unsuccessful
     * or cannot be parsed.
     */
    public static class PaymentStartTask extends AsyncTask<Void, Void, StartPayment> {
        public static final String TAG = PaymentStartTask.class.getSimpleName();
        private ApiResult response;
        private ShetabData shetabData;
        private PaymentListener listener;

        public PaymentStartTask(PaymentListener listener, ShetabData shetabData) {
            this.shetabData = shetabData;
            this.listener = listener;
        }

        @Override
        protected StartPayment doInBackground(Void... params) {

            HttpClient client = new HttpClient();
            response = new ApiResult();

            JSONObject jsonObject = ReceiptUtils.toJson(shetabData);
            String responseText = client.post(WebServiceUrls.startShetabTransferUrl(), jsonObject.toString());
            Logger.errorWithTag(TAG, "Response from url: " + responseText);
            StartPayment payment = null;

            if (responseText != null) {
                try {
                    JSONObject responseObject = new JSONObject(responseText);
                    response = ApiResult.fromJson(responseObject);
                    if (response != null && response.isSuccess()) {
                        // A successful reply lacking the StartPayment object throws here. The
                        // catch then marks the already parsed response unsuccessful, and payment
                        // stays null.
                        payment = StartPayment.fromJSON(responseObject.getJSONObject("StartPayment"));
                    }

                } catch (JSONException e) {
                    Logger.errorWithTag(TAG, "Json parsing error: " + e.getMessage());
                    e.printStackTrace();
                    response.setSuccess(false).setUserMessage(responseText);
                }

            } else {
                Logger.errorWithTag(TAG, "Couldn't get json from server.");
                response.setSuccess(false).setUserMessage("خطای نامشخص در ارسال درخواست");
            }

            return payment;
        }

        @Override
        protected void onPostExecute(StartPayment payment) {
            super.onPostExecute(payment);
            if (listener != null) {
                listener.onPaymentStarted(response, payment);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (listener != null) {
                listener.onPaymentLoading();
            }
        }

        @Override
        public String toString() {
            return TAG;
        }
    }

    /**
     * Loads the loans of a client and reports them with the ApiResult. As a Cancelable, it keeps
     * the HttpClient in a field, set when doInBackground starts, so cancelTask can disconnect it
     * mid-request. The returned list is null on failure, and empty when the server reports success
     * but sends no DTOList.
     */
    public static class LoanListTask extends AsyncTask<Void, Void, List<LoanInfo>> implements Cancelable {
        public static final String TAG = LoanListTask.class.getSimpleName();
        private LoanListListener listener;
        private long clientId;
        private ApiResult response;
        private HttpClient client;

        public LoanListTask(LoanListListener listener, long clientId) {
            this.listener = listener;
            this.clientId = clientId;
        }

        @Override
        protected List<LoanInfo> doInBackground(Void... params) {

            List<LoanInfo> loans = null;
            client = new HttpClient();
            response = new ApiResult();
            String responseText = "خطای نامشخص در ارسال درخواست";
            try {
                JSONObject object = new JSONObject().put("clientId", clientId);
                responseText = client.post(WebServiceUrls.getUserLoansUrl(), object.toString());

                Logger.errorWithTag(TAG, "Response from url: " + responseText);

                if (responseText != null) {
                    JSONObject responseObject = new JSONObject(responseText);
                    response = ApiResult.fromJson(responseObject);

                    if (response != null && response.isSuccess()) {
                        // Created before the DTOList check, so a success with no loans reaches the
                        // listener as an empty list and null keeps meaning failure.
                        loans = new ArrayList<>();
                        // isNull is true both for a missing key and for an explicit JSON null, so
                        // either case yields the empty list instead of a JSONException.
                        if (!responseObject.isNull("DTOList")) {
                            JSONArray loansArray = responseObject.getJSONArray("DTOList");
                            for (int i = 0; i < loansArray.length(); i++) {
                                loans.add(LoanInfo.fromJson(loansArray.getJSONObject(i)));
                            }
                        }
                    }

                } else {
                    Logger.errorWithTag(TAG, "Couldn't get json from server.");
                    response.setSuccess(false).setUserMessage("خطای نامشخص در ارسال درخواست");
                }

            } catch (JSONException e) {
                Logger.errorWithTag(TAG, "Json parsing error: " + e.getMessage());
                e.printStackTrace();
                response.setSuccess(false).setUserMessage(responseText);
            }

            return loans;
        }

        @Override
        protected void onPostExecute(List<LoanInfo> loans) {
            super.onPostExecute(loans);
            if (listener != null) {
                // The listener gets the ApiResult to tell failure from an empty loan list. On
                // failure loans is null. On success loans is a list, possibly empty.
                listener.onLoansLoaded(response, loans);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public String toString() {
            return TAG;
        }

        @Override
        public void cancelWork() {
            if (client != null) {
                client.disconnect();
            }
        }
    }

    /**
     * Looks up customer records linked to an account number on the account-owners endpoint,
     * sending accNo and the owner flag. The owner flag is passed back to the listener unchanged,
     * which lets a listener that starts requests with both flag values tell the replies apart. As
     * a Cancelable, it keeps the client in a field from the start of doInBackground.
     */
    public static class LoanAccountsTask extends AsyncTask<Void, Void, List<CustomerInfo>> implements Cancelable {
        public static final String TAG = LoanAccountsTask.class.getSimpleName();
        private LoanAccountsListener listener;
        private String accNo;
        private boolean owner;
        private ApiResult response;
        private HttpClient client;

        public LoanAccountsTask(LoanAccountsListener listener, String accNo, boolean owner) {
            this.listener = listener;
            this.accNo = accNo;
            this.owner = owner;
        }

        @Override
        protected List<CustomerInfo> doInBackground(Void... params) {

            List<CustomerInfo> loanInfo = null;
            client = new HttpClient();
            response = new ApiResult();
            String responseText = "خطای نامشخص در ارسال درخواست";

            try {
                JSONObject object = new JSONObject().put("accNo", accNo).put("owner", owner);
                responseText = client.post(WebServiceUrls.getAccountOwnersUrl(), object.toString());

                Logger.errorWithTag(TAG, "Response from url: " + responseText);

                if (responseText != null) {
                    JSONObject responseObject = new JSONObject(responseText);
                    response = ApiResult.fromJson(responseObject);
                    if (response != null && response.isSuccess()) {
                        JSONArray accountsArray = responseObject.getJSONArray("DTOList");
                        // Presized to the array length. A parse failure in the loop leaves the
                        // earlier entries in the list, which is still returned alongside the
                        // failed ApiResult.
                        loanInfo = new ArrayList<>(accountsArray.length());
                        for (int i = 0; i < accountsArray.length(); i++) {
                            loanInfo.add(CustomerInfo.fromJson(accountsArray.getJSONObject(i)));
                        }
                    }

                } else {
                    Logger.errorWithTag(TAG, "Couldn't get json from server.");
                    response.setSuccess(false).setUserMessage("خطای نامشخص در ارسال درخواست");
                }

            } catch (JSONException e) {
                Logger.errorWithTag(TAG, "Json parsing error: " + e.getMessage());
                e.printStackTrace();
                response.setSuccess(false).setUserMessage(responseText);
            }

            return loanInfo;
        }

        @Override
        protected void onPostExecute(List<CustomerInfo> customerInfo) {
            super.onPostExecute(customerInfo);
            if (listener != null) {
                listener.onLoanAccountsLoaded(response, customerInfo, owner);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public String toString() {
            return TAG;
        }

        @Override
        public void cancelWork() {
            if (client != null) {
                client.disconnect();
            }
        }
    }

    /**
     * Fetches an account-summary amount for a client. Success is taken from ApiResult.fromJson,
     * but the amount itself comes from ReceiptUtils.parseNumberAt applied to the raw reply text
     * with index 0, not from a named JSON field. There is no ApiResult for the listener, and any
     * failure produces no callback at all.
     */
    public static class ClientAmountTask extends AsyncTask<Void, Void, Long> {
        private final String TAG = ClientAmountTask.class.getSimpleName();
        private ClientAmountListener listener;
        private int clientId;

        public ClientAmountTask(ClientAmountListener listener, int clientId) {
            this.listener = listener;
            this.clientId = clientId;
        }

        @Override
        protected Long doInBackground(Void... params) {

            HttpClient client = new HttpClient();
            // Boxed so that null can mean no amount. onPostExecute relies on that to skip the
            // callback.
            Long amount = null;

            try {
                JSONObject jsonObject = new JSONObject().put("clientId", clientId);
                String responseText = client.post(WebServiceUrls.getAccountsSummaryUrl(), jsonObject.toString());

                Logger.errorWithTag(TAG, "Response from url: " + responseText);

                if (responseText != null) {
                    ApiResult response = ApiResult.fromJson(new JSONObject(responseText));
                    if (response != null && response.isSuccess()) {
                        amount = ReceiptUtils.parseNumberAt(responseText, 0);
                    }
                } else {
                    Logger.errorWithTag(TAG, "Couldn't get json from server.");
                }

            } catch (JSONException e) {
                Logger.errorWithTag(TAG, "Json parsing error: " + e.getMessage());
            }

            return amount;
        }

        @Override
        protected void onPostExecute(Long amount) {
            super.onPostExecute(amount);
            // The listener is called without a null check, so one must be supplied whenever an
            // amount can arrive. The Long is unboxed into the long parameter of onAmountLoaded,
            // which is why null is filtered out first.
            if (amount != null) {
                listener.onAmountLoaded(amount);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Loads one Account by account number from the account-info endpoint, taking it from the DTO
     * object. Its failure paths fill both message and userMessage with the same text. It is
     * Cancelable but keeps the default toString.
     */
    public static class LoanInfoTask extends AsyncTask<Void, Void, Account> implements Cancelable {
        private ApiResult response;
        private HttpClient client;
        private final String TAG = LoanInfoTask.class.getSimpleName();
        private LoanInfoListener listener;
        private String accNo;

        public LoanInfoTask(LoanInfoListener listener, String accNo) {
            this.listener = listener;
            this.accNo = accNo;
        }

        @Override
        public void cancelWork() {
            if (client != null) {
                client.disconnect();
            }
        }

        @Override
        protected Account doInBackground(Void... params) {

            client = new HttpClient();
            response = new ApiResult();
            Account account = null;
            // Seeded so that a JSONException thrown before post assigns the reply still has text
            // to put into both messages.
            String responseText = "خطای نامشخص در ارسال درخواست";

            try {
                JSONObject object = new JSONObject().put("accNo", accNo);
                responseText = client.post(WebServiceUrls.getAccountInfoUrl(), object.toString());

                Logger.errorWithTag(TAG, "Response from url: " + responseText);

                if (responseText != null) {
                    JSONObject responseObject = new JSONObject(responseText);
                    response = ApiResult.fromJson(responseObject);
                    if (response != null && response.isSuccess()) {
                        account = Account.fromJson(responseObject.getJSONObject("DTO"));
                    }

                } else {
                    Logger.errorWithTag(TAG, "Couldn't get json from server.");
                    // Both message and userMessage get the fallback text here, so a listener
                    // reading either field sees the same reason.
                    response.setSuccess(false).setMessage("خطای نامشخص در ارسال درخواست").setUserMessage("خطای نامشخص در ارسال درخواست");
                }

            } catch (JSONException e) {
                Logger.errorWithTag(TAG, "Json parsing error: " + e.getMessage());
                e.printStackTrace();
                response.setSuccess(false).setMessage(responseText).setUserMessage(responseText);
            }

            return account;
        }

        @Override
        protected void onPostExecute(Account account) {
            super.onPostExecute(account);
            if (listener != null) {
                listener.onLoanInfoLoaded(response, account);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Loads all accounts of a client from the user-accounts endpoint. doInBackground returns Void
     * and keeps both the ApiResult and the account list in fields, which onPostExecute passes to
     * the listener. The accounts field is null unless the reply parsed and reported success.
     */
    public static class ScheduleTask extends AsyncTask<Void, Void, Void> implements Cancelable {
        private ApiResult response;
        private List<Account> accounts;
        private HttpClient client;
        private final String TAG = ScheduleTask.class.getSimpleName();
        private ScheduleListener listener;
        private long clientId;

        public ScheduleTask(ScheduleListener listener, long clientId) {
            this.listener = listener;
            this.clientId = clientId;
        }

        @Override
        public void cancelWork() {
            if (client != null) {
                client.disconnect();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {

            client = new HttpClient();
            response = new ApiResult();
            String responseText = "خطای نامشخص در ارسال درخواست";

            try {
                JSONObject object = new JSONObject().put("clientId", clientId);
                responseText = client.post(WebServiceUrls.getUserAccountsUrl(), object.toString());

                Logger.errorWithTag(TAG, "Response from url: " + responseText);

                if (responseText != null) {
                    JSONObject responseObject = new JSONObject(responseText);
                    response = ApiResult.fromJson(responseObject);
                    if (response != null && response.isSuccess()) {
                        JSONArray accountsArray = responseObject.getJSONArray("DTOList");
                        // Assigned before the loop, so a parse failure partway leaves the earlier
                        // accounts in the field, and they are delivered with the failed ApiResult.
                        accounts = new ArrayList<>(accountsArray.length());
                        for (int i = 0; i < accountsArray.length(); i++) {
                            JSONObject accountObject = accountsArray.getJSONObject(i);
                            accounts.add(Account.fromJson(accountObject));
                        }
                    }

                } else {
                    Logger.errorWithTag(TAG, "Couldn't get json from server.");
                    response.setSuccess(false).setUserMessage("خطای نامشخص در ارسال درخواست");
                }

            } catch (JSONException e) {
                Logger.errorWithTag(TAG, "Json parsing error: " + e.getMessage());
                e.printStackTrace();
                response.setSuccess(false).setUserMessage(responseText);
            }

            // The outcome travels only through the response and accounts fields, so the Void
            // return carries nothing.
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            if (listener != null) {
                listener.onScheduleLoaded(response, accounts);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public String toString() {
            return TAG;
        }
    }

    /**
     * Posts a ResetPasswordDTO to the reset-password endpoint. On success the User from the DTO
     * object is kept in a field and delivered with the ApiResult. The final TAG field is set to an
     * empty string in the constructor, and logging passes an empty tag directly.
     */
    public static class PasswordResetTask extends AsyncTask<Void, Void, Void> {
        private ApiResult response;
        private User user;
        private final String TAG;
        private ResetPasswordDTO resetPassword;
        private PasswordResetListener listener;

        public PasswordResetTask(PasswordResetListener listener, ResetPasswordDTO resetPassword) {
            TAG = "";
            this.resetPassword = resetPassword;
            this.listener = listener;
        }

        @Override
        protected Void doInBackground(Void... params) {

            HttpClient client = new HttpClient();
            response = new ApiResult();
            String responseText = "";

            try {
                JSONObject object = ReceiptUtils.toJson(resetPassword);
                responseText = client.post(WebServiceUrls.resetPasswordUrl(), object.toString());

                Logger.errorWithTag("", "Response from url: " + responseText);

                if (responseText != null) {
                    JSONObject responseObject = new JSONObject(responseText);
                    response = ApiResult.fromJson(responseObject);
                    if (response != null && response.isSuccess()) {
                        // user stays null unless the reply reports success and carries a DTO
                        // object. A missing DTO throws, and the catch marks the response
                        // unsuccessful.
                        user = User.fromJson(responseObject.getJSONObject("DTO"));
                    }

                } else {
                    Logger.errorWithTag("", "Couldn't get json from server.");
                    response.setSuccess(false).setUserMessage("خطای نامشخص در ارسال درخواست");
                }

            } catch (JSONException e) {
                Logger.errorWithTag("", "Json parsing error: " + e.getMessage());
                e.printStackTrace();
                response.setSuccess(false).setUserMessage(responseText);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            if (listener != null) {
                listener.onPasswordReset(response, user);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The loading callback fires before the request and the result callback after it, both
            // on the main thread.
            if (listener != null) {
                listener.onPasswordResetLoading();
            }
        }

        @Override
        public String toString() {
            return "";
        }
    }

    /**
     * Requests an OTP by posting NationalNumber and MobileNumber to the send-OTP endpoint. On
     * success two objects are read from the reply, Otp and DTO, and both are kept in fields for
     * onPostExecute alongside the ApiResult.
     */
    public static class OtpRequestTask extends AsyncTask<Void, Void, Void> {
        private User user;
        private ApiResult response;
        private OtpResponse otp;
        private final String TAG;
        private String nationalNumber;
        private String mobileNumber;
        private OtpRequestListener listener;

        public OtpRequestTask(OtpRequestListener listener, String nationalNumber, String mobileNumber) {
            TAG = "";
            this.nationalNumber = nationalNumber;
            this.mobileNumber = mobileNumber;
            this.listener = listener;
        }

        @Override
        protected Void doInBackground(Void... params) {

            HttpClient client = new HttpClient();
            response = new ApiResult();
            String responseText = "";

            try {
                JSONObject object = new JSONObject().put("NationalNumber", nationalNumber)
                        .put("MobileNumber", mobileNumber);
                responseText = client.post(WebServiceUrls.sendOtpUrl(), object.toString());

                Logger.errorWithTag("", "Response from url: " + responseText);

                if (responseText != null) {
                    JSONObject responseObject = new JSONObject(responseText);
                    response = ApiResult.fromJson(responseObject);
                    if (response != null && response.isSuccess()) {
                        // Otp is parsed before DTO. If DTO is missing, otp is already set while
                        // user stays null, and the catch marks the response unsuccessful, so the
                        // listener can receive a non-null otp next to a failed response.
                        otp = OtpResponse.fromJson(responseObject.getJSONObject("Otp"));
                        user = User.fromJson(responseObject.getJSONObject("DTO"));
                    }

                } else {
                    Logger.errorWithTag("", "Couldn't get json from server.");
                    response.setSuccess(false).setUserMessage("خطای نامشخص در ارسال درخواست");
                }

            } catch (JSONException e) {
                Logger.errorWithTag("", "Json parsing error: " + e.getMessage());
                e.printStackTrace();
                response.setSuccess(false).setUserMessage(responseText);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            if (listener != null) {
                // Delivers the three fields together. user and otp are each null when the reply
                // did not get far enough to set them.
                listener.onOtpLoaded(response, user, otp);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (listener != null) {
                listener.onOtpLoading();
            }
        }

        @Override
        public String toString() {
            return "";
        }
    }

    /**
     * Posts the given User to the login endpoint and returns the User parsed from the DTO object
     * of the reply. The input user is only serialized. The returned user is a separate object,
     * null unless the reply reports success.
     */
    public static class UserFetchTask extends AsyncTask<Void, Void, User> {
        private ApiResult response;
        private final String TAG = UserFetchTask.class.getSimpleName();
        private User user;
        private UserListener listener;

        public UserFetchTask(UserListener listener, User user) {
            this.user = user;
            this.listener = listener;
        }

        @Override
        protected User doInBackground(Void... params) {

            HttpClient client = new HttpClient();
            response = new ApiResult();
            // Serialization and posting happen outside any try because neither throws
            // JSONException; only parsing the reply is guarded below.
            String responseText = client.post(WebServiceUrls.loginUrl(), ReceiptUtils.toJson(user).toString());

            Logger.errorWithTag(TAG, "Response from url: " + responseText);

            User updatedUser = null;
            if (responseText != null) {
                try {
                    JSONObject responseObject = new JSONObject(responseText);
                    response = ApiResult.fromJson(responseObject);
                    if (response != null && response.isSuccess()) {
                        updatedUser = User.fromJson(responseObject.getJSONObject("DTO"));
                    }

                } catch (JSONException e) {
                    Logger.errorWithTag(TAG, "Json parsing error: " + e.getMessage());
                    e.printStackTrace();
                    response.setSuccess(false).setUserMessage(responseText);
                }

            } else {
                Logger.errorWithTag(TAG, "Couldn't get json from server.");
                response.setSuccess(false).setUserMessage("خطای نامشخص در ارسال درخواست");
            }

            return updatedUser;
        }

        @Override
        protected void onPostExecute(User updatedUser) {
            super.onPostExecute(updatedUser);
            if (listener != null) {
                listener.onUserLoaded(response, updatedUser);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (listener != null) {
                listener.onUserLoading();
            }
        }

        @Override
        public String toString() {
            return TAG;
        }
    }

    /**
     * Fetches the PersonInfo of a client, read from the Client object of the reply rather than
     * from DTO.
     */
    public static class ClientFetchTask extends AsyncTask<Void, Void, PersonInfo> {
        private ApiResult response;
        private final String TAG = ClientFetchTask.class.getSimpleName();
        private ClientListener listener;
        private long clientId;

        public ClientFetchTask(ClientListener listener, long clientId) {
            this.listener = listener;
            this.clientId = clientId;
        }

        @Override
        protected PersonInfo doInBackground(Void... params) {

            HttpClient client = new HttpClient();
            response = new ApiResult();
            PersonInfo personInfo = null;
            // Seeded so that a JSONException thrown by put before post still leaves text for the
            // user message.
            String responseText = "خطای نامشخص در ارسال درخواست";

            try {
                JSONObject object = new JSONObject().put("clientId", clientId);
                responseText = client.post(WebServiceUrls.getClientInfoUrl(), object.toString());

                Logger.errorWithTag(TAG, "Response from url: " + responseText);

                if (responseText != null) {
                    JSONObject responseObject = new JSONObject(responseText);
                    response = ApiResult.fromJson(responseObject);
                    if (response != null && response.isSuccess()) {
                        personInfo = PersonInfo.fromJson(responseObject.getJSONObject("Client"));
                    }

                } else {
                    Logger.errorWithTag(TAG, "Couldn't get json from server.");
                    response.setSuccess(false).setUserMessage("خطای نامشخص در ارسال درخواست");
                }

            } catch (JSONException e) {
                Logger.errorWithTag(TAG, "Json parsing error: " + e.getMessage());
                e.printStackTrace();
                response.setSuccess(false).setUserMessage(responseText);
            }

            return personInfo;
        }

        @Override
        protected void onPostExecute(PersonInfo personInfo) {
            super.onPostExecute(personInfo);
            if (listener != null) {
                listener.onClientLoaded(response, personInfo);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (listener != null) {
                listener.onClientInfoLoading();
            }
        }

        @Override
        public String toString() {
            return TAG;
        }
    }

    /**
     * Checks an entered password against a password id on the validate-OTP endpoint, also sending
     * ipAddress. It does not use ApiResult.fromJson: it reads Success and UserMessage straight
     * from the reply into a Pair and then copies both into the response field, so the listener
     * gets the same values in two forms.
     */
    public static class PasswordVerifyTask extends AsyncTask<Void, Void, Pair<Boolean, String>> {
        public final String TAG = PasswordVerifyTask.class.getSimpleName();
        private PasswordVerifyListener listener;
        private ApiResult response;
        private long passwordId;
        private String inputPassword;
        private String ipAddress;

        public PasswordVerifyTask(PasswordVerifyListener listener, long passwordId, String inputPassword, String ipAddress) {
            this.listener = listener;
            this.passwordId = passwordId;
            this.inputPassword = inputPassword;
            this.ipAddress = ipAddress;
        }

        @Override
        protected Pair<Boolean, String> doInBackground(Void... params) {
            Pair<Boolean, String> result = null;
            HttpClient client = new HttpClient();
            response = new ApiResult();
            String responseText = "خطای نامشخص در ارسال درخواست";

            try {
                JSONObject object = new JSONObject().put("passwordId", passwordId)
                        .put("inputPassword", inputPassword)
                        .put("ipAddress", ipAddress);

                responseText = client.post(WebServiceUrls.validateOtpUrl(), object.toString());

                Logger.errorWithTag(TAG, "Response from url: " + responseText);

                if (responseText != null) {
                    JSONObject responseObject = new JSONObject(responseText);
                    // getBoolean and getString throw when Success or UserMessage is missing;
                    // result then stays null, and the catch puts the raw reply into the user
                    // message. For example, a reply with Success true but no UserMessage delivers
                    // a null pair and an unsuccessful response.
                    result = new Pair<>(responseObject.getBoolean("Success"), responseObject.getString("UserMessage"));
                    response.setSuccess(result.getFirst()).setUserMessage(result.getSecond());

                } else {
                    Logger.errorWithTag(TAG, "Couldn't get json from server.");
                    response.setSuccess(false).setUserMessage("خطای نامشخص در ارسال درخواست");
                }

            } catch (JSONException e) {
                Logger.errorWithTag(TAG, "Json parsing error: " + e.getMessage());
                response.setSuccess(false).setUserMessage(responseText);
            }

            return result;
        }

        @Override
        protected void onPostExecute(Pair<Boolean, String> booleanStringPair) {
            super.onPostExecute(booleanStringPair);
            if (listener != null) {
                listener.onPasswordVerified(response, booleanStringPair);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (listener != null) {
                listener.onPasswordVerifying();
            }
        }

        @Override
        public String toString() {
            return TAG;
        }
    }

    /**
     * Posts a User to the change-user-name endpoint. Success is derived from ResultID: any value
     * above zero counts, so ResultID 7 gives true while 0 or -1 gives false. The Pair built from
     * ResultID and UserMessage is the return value, but onPostExecute passes only the response to
     * the listener.
     */
    public static class UserRegisterTask extends AsyncTask<Void, Void, Pair<Integer, String>> {
        private ApiResult response;
        public final String TAG = UserRegisterTask.class.getSimpleName();
        private RegisterListener listener;
        private User user;

        public UserRegisterTask(RegisterListener listener, User user) {
            this.listener = listener;
            this.user = user;
        }

        @Override
        protected Pair<Integer, String> doInBackground(Void... params) {

            HttpClient client = new HttpClient();
            response = new ApiResult();
            String responseText = client.post(WebServiceUrls.changeUserNameUrl(), ReceiptUtils.toJson(user).toString());

            Logger.errorWithTag(TAG, "Response from url: " + responseText);

            Pair<Integer, String> result = null;
            if (responseText != null) {
                try {
                    JSONObject responseObject = new JSONObject(responseText);
                    result = new Pair<>(responseObject.getInt("ResultID"), responseObject.getString("UserMessage"));
                    // The Pair is built first and then copied into the response, so both hold the
                    // same message. The success flag is the ResultID comparison rather than a
                    // server-sent boolean.
                    response.setSuccess(result.getFirst() > 0).setUserMessage(result.getSecond());
                } catch (JSONException e) {
                    Logger.errorWithTag(TAG, "Json parsing error: " + e.getMessage());
                    response.setSuccess(false).setUserMessage(responseText);
                }

            } else {
                Logger.errorWithTag(TAG, "Couldn't get json from server.");
                response.setSuccess(false).setUserMessage("خطای نامشخص در ارسال درخواست");
            }

            return result;
        }

        @Override
        protected void onPostExecute(Pair<Integer, String> integerStringPair) {
            super.onPostExecute(integerStringPair);
            if (listener != null) {
                listener.onRegistered(response);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (listener != null) {
                listener.onRegistering();
            }
        }

        @Override
        public String toString() {
            return TAG;
        }
    }

    /**
     * Posts a User to the update-user endpoint and returns the parsed ApiResult. UserConfirmTask
     * and UserUpdateTask post the same body to the same URL. The three differ only in their
     * listener callbacks and, for UserUpdateTask, in keeping the result in a field instead of
     * returning it.
     */
    public static class UserSubmitTask extends AsyncTask<Void, Void, ApiResult> {
        public final String TAG = UserSubmitTask.class.getSimpleName();
        private UserSubmitListener listener;
        private User user;

        public UserSubmitTask(UserSubmitListener listener, User user) {
            this.listener = listener;
            this.user = user;
        }

        @Override
        protected ApiResult doInBackground(Void... params) {

            HttpClient client = new HttpClient();
            ApiResult result = new ApiResult();
            String responseText = client.post(WebServiceUrls.updateUserUrl(), ReceiptUtils.toJson(user).toString());

            Logger.errorWithTag(TAG, "Response from url: " + responseText);

            if (responseText != null) {
                try {
                    result = ApiResult.fromJson(new JSONObject(responseText));
                } catch (JSONException e) {
                    // A parse failure is printed to the stack trace without a Logger line, and the
                    // raw reply becomes the user message of the initial ApiResult.
                    e.printStackTrace();
                    result.setSuccess(false).setUserMessage(responseText);
                }

            } else {
                Logger.errorWithTag(TAG, "Couldn't get json from server.");
                result.setSuccess(false).setUserMessage("خطای نامشخص در ارسال درخواست");
            }

            return result;
        }

        @Override
        protected void onPostExecute(ApiResult apiResult) {
            super.onPostExecute(apiResult);
            if (listener != null) {
                listener.onUserSubmitted(apiResult);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (listener != null) {
                listener.onUserSubmitting();
            }
        }

        @Override
        public String toString() {
            return TAG;
        }
    }

    /**
     * Same request and parsing as UserSubmitTask against updateUserUrl. It reports through
     * onUserConfirming before the request and onUserConfirmed after it.
     */
    public static class UserConfirmTask extends AsyncTask<Void, Void, ApiResult> {
        public final String TAG = UserConfirmTask.class.getSimpleName();
        private UserConfirmListener listener;
        private User user;

        public UserConfirmTask(UserConfirmListener listener, User user) {
            this.listener = listener;
            this.user = user;
        }

        @Override
        protected ApiResult doInBackground(Void... params) {

            HttpClient client = new HttpClient();
            ApiResult result = new ApiResult();
            String responseText = client.post(WebServiceUrls.updateUserUrl(), ReceiptUtils.toJson(user).toString());

            Logger.errorWithTag(TAG, "Response from url: " + responseText);

            if (responseText != null) {
                try {
                    result = ApiResult.fromJson(new JSONObject(responseText));
                } catch (JSONException e) {
                    e.printStackTrace();
                    result.setSuccess(false).setUserMessage(responseText);
                }

            } else {
                Logger.errorWithTag(TAG, "Couldn't get json from server.");
                result.setSuccess(false).setUserMessage("خطای نامشخص در ارسال درخواست");
            }

            return result;
        }

        @Override
        protected void onPostExecute(ApiResult apiResult) {
            super.onPostExecute(apiResult);
            if (listener != null) {
                listener.onUserConfirmed(apiResult);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (listener != null) {
                listener.onUserConfirming();
            }
        }

        @Override
        public String toString() {
            return TAG;
        }
    }

    /**
     * Same update-user request again, but the ApiResult lives in a field and doInBackground
     * returns null. onPostExecute takes the result from the field, not from its parameter.
     */
    public static class UserUpdateTask extends AsyncTask<Void, Void, Void> {
        private ApiResult response;
        public final String TAG = UserUpdateTask.class.getSimpleName();
        private UserUpdateListener listener;
        private User user;

        public UserUpdateTask(UserUpdateListener listener, User user) {
            this.listener = listener;
            this.user = user;
        }

        @Override
        protected Void doInBackground(Void... params) {

            HttpClient client = new HttpClient();
            response = new ApiResult();
            String responseText = client.post(WebServiceUrls.updateUserUrl(), ReceiptUtils.toJson(user).toString());

            Logger.errorWithTag(TAG, "Response from url: " + responseText);

            if (responseText != null) {
                try {
                    response = ApiResult.fromJson(new JSONObject(responseText));
                } catch (JSONException e) {
                    e.printStackTrace();
                    response.setSuccess(false).setUserMessage(responseText);
                }

            } else {
                Logger.errorWithTag(TAG, "Couldn't get json from server.");
                response.setSuccess(false).setUserMessage("خطای نامشخص در ارسال درخواست");
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            if (listener != null) {
                listener.onUserUpdated(response);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (listener != null) {
                listener.onUserUpdating();
            }
        }

        @Override
        public String toString() {
            return TAG;
        }
    }

    /**
     * Fetches the last-login record of a client as a UserEntityInfo. A successful reply whose DTO
     * is null or absent yields a successful response with a null entityInfo instead of a
     * JSONException, so a listener can see success with no data.
     */
    public static class AccountDetailTask extends AsyncTask<Void, Void, UserEntityInfo> {
        private ApiResult response;
        private final String TAG = AccountDetailTask.class.getSimpleName();
        private AccountDetailListener listener;
        private long clientId;

        public AccountDetailTask(AccountDetailListener listener, long clientId) {
            this.listener = listener;
            this.clientId = clientId;
        }

        @Override
        protected UserEntityInfo doInBackground(Void... params) {

            String responseText = "خطای نامشخص در ارسال درخواست";
            HttpClient client = new HttpClient();
            response = new ApiResult();
            UserEntityInfo entityInfo = null;

            try {
                JSONObject object = new JSONObject().put("clientId", clientId);
                responseText = client.post(WebServiceUrls.getUserLastLoginUrl(), object.toString());

                Logger.errorWithTag(TAG, "Response from url: " + responseText);

                if (responseText != null) {
                    JSONObject responseObject = new JSONObject(responseText);
                    response = ApiResult.fromJson(responseObject);
                    // The isNull test covers both a missing DTO key and an explicit JSON null.
                    // Without it, getJSONObject would throw and the success would be turned into a
                    // failure.
                    if (response != null && response.isSuccess() && !responseObject.isNull("DTO")) {
                        entityInfo = UserEntityInfo.fromJson(responseObject.getJSONObject("DTO"));
                    }

                } else {
                    Logger.errorWithTag(TAG, "Couldn't get json from server.");
                    response.setSuccess(false).setUserMessage("خطای نامشخص در ارسال درخواست");
                }

            } catch (JSONException e) {
                Logger.errorWithTag(TAG, "Json parsing error: " + e.getMessage());
                response.setSuccess(false).setUserMessage(responseText);
            }

            return entityInfo;
        }

        @Override
        protected void onPostExecute(UserEntityInfo entityInfo) {
            super.onPostExecute(entityInfo);
            if (listener != null) {
                listener.onAccountDetailLoaded(response, entityInfo);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (listener != null) {
                listener.onAccountDetailLoading();
            }
        }

        @Override
        public String toString() {
            return TAG;
        }
    }

    /**
     * Loads one LoanInfo by loan number from the loan-info endpoint. It is Cancelable in the same
     * way as LoanListTask, with the client field set in doInBackground. Failures fill both message
     * and userMessage.
     */
    public static class LoanDetailTask extends AsyncTask<Void, Void, LoanInfo> implements Cancelable {
        private final String TAG = LoanDetailTask.class.getSimpleName();
        private LoanDetailListener listener;
        private String loanNo;
        private ApiResult response;
        private HttpClient client;

        public LoanDetailTask(LoanDetailListener listener, String loanNo) {
            this.listener = listener;
            this.loanNo = loanNo;
        }

        @Override
        protected LoanInfo doInBackground(Void... params) {

            LoanInfo loanInfo = null;
            client = new HttpClient();
            response = new ApiResult();
            String responseText = "خطای نامشخص در ارسال درخواست";

            try {
                JSONObject object = new JSONObject().put("loanNo", loanNo);
                responseText = client.post(WebServiceUrls.getLoanInfoUrl(), object.toString());

                Logger.errorWithTag(TAG, "Response from url: " + responseText);

                if (responseText != null) {
                    JSONObject responseObject = new JSONObject(responseText);
                    response = ApiResult.fromJson(responseObject);
                    if (response != null && response.isSuccess()) {
                        loanInfo = LoanInfo.fromJson(responseObject.getJSONObject("DTO"));
                    }

                } else {
                    Logger.errorWithTag(TAG, "Couldn't get json from server.");
                    response.setSuccess(false).setMessage("خطای نامشخص در ارسال درخواست").setUserMessage("خطای نامشخص در ارسال درخواست");
                }

            } catch (JSONException e) {
                Logger.errorWithTag(TAG, "Json parsing error: " + e.getMessage());
                e.printStackTrace();
                response.setSuccess(false).setMessage(responseText).setUserMessage(responseText);
            }

            return loanInfo;
        }

        @Override
        protected void onPostExecute(LoanInfo loanInfo) {
            super.onPostExecute(loanInfo);
            if (listener != null) {
                listener.onLoanDetailLoaded(response, loanInfo);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public String toString() {
            return TAG;
        }

        @Override
        public void cancelWork() {
            if (client != null) {
                client.disconnect();
            }
        }
    }

    /**
     * Requests a remaining-amount summary for a loan, sending loanNo and installmentCount, and
     * reads an InstallmentSummary from DTO on success. The constructor's count is sent unchanged;
     * no range check is applied to it here.
     */
    public static class LoanInstallmentTask extends AsyncTask<Void, Void, InstallmentSummary> {
        private final String TAG = LoanInstallmentTask.class.getSimpleName();
        private LoanInstallmentListener listener;
        private String loanNo;
        private int installmentCount;
        private ApiResult response;

        public LoanInstallmentTask(LoanInstallmentListener listener, String loanNo, int count) {
            this.listener = listener;
            this.loanNo = loanNo;
            this.installmentCount = count;
        }

        @Override
        protected InstallmentSummary doInBackground(Void... params) {

            InstallmentSummary summary = null;
            HttpClient client = new HttpClient();
            response = new ApiResult();
            String responseText = "خطای نامشخص در ارسال درخواست";

            try {
                JSONObject object = new JSONObject()
                        .put("loanNo", loanNo)
                        .put("installmentCount", installmentCount);

                responseText = client.post(WebServiceUrls.loanInstallmentRemainAmountGetUrl(), object.toString());

                Logger.errorWithTag(TAG, "Response from url: " + responseText);

                if (responseText != null) {

                    JSONObject responseObject = new JSONObject(responseText);
                    response = ApiResult.fromJson(responseObject);
                    if (response != null && response.isSuccess()) {
                        summary = InstallmentSummary.fromJson(responseObject.getJSONObject("DTO"));
                    }

                } else {
                    Logger.errorWithTag(TAG, "Couldn't get json from server.");
                    response.setSuccess(false).setMessage("خطای نامشخص در ارسال درخواست").setUserMessage("خطای نامشخص در ارسال درخواست");
                }

            } catch (JSONException e) {
                Logger.errorWithTag(TAG, "Json parsing error: " + e.getMessage());
                e.printStackTrace();
                response.setSuccess(false).setMessage(responseText).setUserMessage(responseText);
            }

            return summary;
        }

        @Override
        protected void onPostExecute(InstallmentSummary summary) {
            super.onPostExecute(summary);
            if (listener != null) {
                listener.onLoanInstallmentLoaded(response, summary);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public String toString() {
            return TAG;
        }
    }

    /**
     * Fetches the last transaction of a client from the last-transaction-date endpoint, as a
     * Transaction taken from DTO.
     */
    public static class LastTransactionTask extends AsyncTask<Void, Void, Transaction> {
        private final String TAG = LastTransactionTask.class.getSimpleName();
        private LastTransactionListener listener;
        private long clientId;
        private ApiResult response;

        public LastTransactionTask(LastTransactionListener listener, long clientId) {
            this.listener = listener;
            this.clientId = clientId;
        }

        @Override
        protected Transaction doInBackground(Void... params) {

            Transaction transaction = null;
            HttpClient client = new HttpClient();
            response = new ApiResult();
            // This seed differs from the common fallback message. The catch reports it if
            // JSONObject.put throws before post, while the null-reply branch below uses the common
            // fallback instead.
            String responseText = "خطای نامشخص در ارسال درخواست برای دریافت تاریخ آخرین تراکنش";

            try {
                JSONObject object = new JSONObject().put("clientId", clientId);
                responseText = client.post(WebServiceUrls.getLastTransactionDateUrl(), object.toString());
                Logger.errorWithTag(TAG, "Response from url: " + responseText);

                if (responseText != null) {
                    JSONObject jsonObject = new JSONObject(responseText);
                    response = ApiResult.fromJson(jsonObject);
                    if (response != null && response.isSuccess()) {
                        transaction = Transaction.fromJson(jsonObject.getJSONObject("DTO"));
                    }

                } else {
                    Logger.errorWithTag(TAG, "Couldn't get json from server.");
                    response.setSuccess(false).setUserMessage("خطای نامشخص در ارسال درخواست");
                }

            } catch (JSONException e) {
                Logger.errorWithTag(TAG, "Json parsing error: " + e.getMessage());
                e.printStackTrace();
                response.setSuccess(false).setUserMessage(responseText);
            }

            return transaction;
        }

        @Override
        protected void onPostExecute(Transaction transaction) {
            super.onPostExecute(transaction);
            if (listener != null) {
                listener.onLastTransactionLoaded(response, transaction);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (listener != null) {
                listener.onLastTransactionLoading();
            }
        }

        @Override
        public String toString() {
            return TAG;
        }
    }

    /**
     * Builds a date-ordered series of loan remainders for a client. Each LoanTotalRemainReport
     * entry is a Key and Value pair: keys are parsed as dates and values stored as longs in a
     * TreeMap, so the listener gets them in ascending date order. The HttpClient is created in the
     * constructor, so cancelWork can disconnect it even before doInBackground runs.
     */
    public static class LoanRemainReportTask extends AsyncTask<Void, Void, Map<Date, Long>> implements Cancelable {
        public static final String TAG = LoanRemainReportTask.class.getSimpleName();
        private LoanRemainListener listener;
        private int clientId;
        private ApiResult response;
        private HttpClient client;

        public LoanRemainReportTask(LoanRemainListener listener, int clientId) {
            this.listener = listener;
            this.clientId = clientId;
            client = new HttpClient();
        }

        @Override
        protected Map<Date, Long> doInBackground(Void... params) {

            Map<Date, Long> statement = null;
            try {
                JSONObject jsonObject = new JSONObject().put("clientId", clientId);
                String responseText = client.post(WebServiceUrls.getLoansTotalRemainReportUrl(), jsonObject.toString());
                Logger.errorWithTag(TAG, "Response from url: " + responseText);
                if (responseText != null) {

                    JSONObject responseObject = new JSONObject(responseText);
                    // response is assigned only here. When post returns null, or the reply text
                    // fails to parse before this line, the field stays null and the listener
                    // receives a null ApiResult.
                    response = ApiResult.fromJson(responseObject);

                    if (response != null && response.isSuccess()) {
                        // Created on success before the report is checked, so a successful reply
                        // with no report gives an empty map and null keeps meaning failure.
                        statement = new TreeMap<>();

                        if (!responseObject.isNull("LoanTotalRemainReport")){
                            JSONArray reportArray = responseObject.getJSONArray("LoanTotalRemainReport");
                            for (int i = 0; i < reportArray.length(); i++) {
                                JSONObject statementItem = reportArray.getJSONObject(i);
                                // getString returns the text null for a JSON null, so this check
                                // skips entries whose Key is null before date parsing.
                                if (!statementItem.getString("Key").equals("null"))
                                {
                                    // Keys are read with the pattern yyyy-MM-dd'T'HH:mm. A key
                                    // that parseDate cannot read comes back null and its entry is
                                    // dropped. Two entries whose keys give the same Date collapse
                                    // into one, with the later Value replacing the earlier in the
                                    // TreeMap.
                                    Date statementDate = ReceiptUtils.parseDate(statementItem.getString("Key"), "yyyy-MM-dd'T'HH:mm");
                                    if (statementDate != null) {
                                        // A missing or non-numeric Value throws here. The catch
                                        // only logs, so the map built so far is still returned and
                                        // the response still reports success.
                                        statement.put(statementDate, statementItem.getLong("Value"));
                                    }
                                }
                            }
                        }

                    }
                } else {
                    Logger.errorWithTag(TAG, "Couldn't get json from server.");
                }

            } catch (JSONException e) {
                Logger.errorWithTag(TAG, "Json parsing error: " + e.getMessage());
            }

            return statement;
        }

        @Override
        protected void onPostExecute(Map<Date, Long> statement) {
            super.onPostExecute(statement);
            if (listener != null) {
                listener.onLoanRemainLoaded(response, statement);
            }
        }

        @Override
        protected void onPreExecute() {
            // Notifies the listener before the request starts. onLoanRemainLoaded follows on
            // completion, including after a cancelTask disconnect.
            super.onPreExecute();
            if (listener != null) {
                listener.onLoanRemainLoading();
            }
        }

        @Override
        public String toString() {
            return TAG;
        }

        @Override
        public void cancelWork() {
            // No null check is needed because the constructor always creates the client.
            client.disconnect();
        }
    }

    /**
     * Same date-ordered series as LoanRemainReportTask, for account remainders read from
     * AccountsTotalRemainReport. This task seeds response with a fresh ApiResult so the failure
     * branches have an object to mark. It does not skip entries whose Key is the text null, and it
     * has no isNull guard: a missing array throws and leaves statement null.
     */
    public static class AccountsRemainTask extends AsyncTask<Void, Void, Map<Date, Long>> implements Cancelable {
        public static final String TAG = AccountsRemainTask.class.getSimpleName();
        private AccountsRemainListener listener;
        private int clientId;
        private ApiResult response;
        private HttpClient client;

        public AccountsRemainTask(AccountsRemainListener listener, int clientId) {
            this.listener = listener;
            this.clientId = clientId;
            client = new HttpClient();
        }

        @Override
        protected Map<Date, Long> doInBackground(Void... params) {

            Map<Date, Long> statement = null;
            response = new ApiResult();
            String responseText = "خطای نامشخص در ارسال درخواست";
            try {
                JSONObject jsonObject = new JSONObject().put("clientId", clientId);
                responseText = client.post(WebServiceUrls.getAccountsTotalRemainReportUrl(), jsonObject.toString());
                Logger.errorWithTag(TAG, "Response from url: " + responseText);
                if (responseText != null) {

                    JSONObject responseObject = new JSONObject(responseText);
                    response = ApiResult.fromJson(responseObject);

                    if (response != null && response.isSuccess()) {
                        // Read before the map is created, so a missing array leaves statement null
                        // and the catch marks the response unsuccessful.
                        JSONArray reportArray = responseObject.getJSONArray("AccountsTotalRemainReport");
                        statement = new TreeMap<>();

                        for (int i = 0; i < reportArray.length(); i++) {
                            JSONObject statementItem = reportArray.getJSONObject(i);
                            Date statementDate = ReceiptUtils.parseDate(statementItem.getString("Key"), "yyyy-MM-dd'T'HH:mm");
                            if (statementDate != null) {
                                statement.put(statementDate, statementItem.getLong("Value"));
                            }
                        }
                    }
                } else {
                    Logger.errorWithTag(TAG, "Couldn't get json from server.");
                    response.setSuccess(false).setUserMessage("خطای نامشخص در ارسال درخواست");
                }

            } catch (JSONException e) {
                Logger.errorWithTag(TAG, "Json parsing error: " + e.getMessage());
                e.printStackTrace();
                response.setSuccess(false).setUserMessage(responseText);
                // responseText is non-null here, because a null reply takes the else branch, which
                // raises no JSONException. When the text contains the fixed marker word, status
                // -999 is set on top of the failure flag, giving listeners a numeric value to
                // test.
                if (responseText.contains("لغو"))
                    response.setStatus(-999);
            }

            return statement;
        }

        @Override
        protected void onPostExecute(Map<Date, Long> statement) {
            super.onPostExecute(statement);
            if (listener != null) {
                listener.onAccountsRemainLoaded(response, statement);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (listener != null) {
                listener.onAccountsRemainLoading();
            }
        }

        @Override
        public String toString() {
            return TAG;
        }

        @Override
        public void cancelWork() {
            // The client is set in the constructor, so this null test never blocks the disconnect
            // in the shown code.
            if (client != null) {
                client.disconnect();
            }
        }
    }

    /**
     * Fetches the total online transfer of a client and an AmountSummary from ClientAccountTake.
     * The total starts at 0, so the listener receives 0 rather than null on any failure and cannot
     * tell a failed request from a zero total.
     */
    public static class TotalTransferTask extends AsyncTask<Void, Void, Long> {
        private final String TAG = TotalTransferTask.class.getSimpleName();
        private TotalTransferListener listener;
        private int clientId;
        private AmountSummary account;

        public TotalTransferTask(TotalTransferListener listener, int clientId) {
            this.listener = listener;
            this.clientId = clientId;
        }

        @Override
        protected Long doInBackground(Void... params) {

            Long total = 0L;
            HttpClient client = new HttpClient();

            try {
                JSONObject jsonObject = new JSONObject().put("clientId", clientId);
                String responseText = client.post(WebServiceUrls.getTotalOnlineTransferUrl(), jsonObject.toString());

                if (responseText != null) {
                    JSONObject responseObject = new JSONObject(responseText);
                    ApiResult response = ApiResult.fromJson(responseObject);
                    if (response != null && response.isSuccess()) {
                        total = responseObject.getLong("TotalTransfer");
                    }

                    // Parsed whether or not the reply reports success. getJSONObject throws if
                    // ClientAccountTake is missing, but total is already assigned by then. For
                    // example, a successful reply with TotalTransfer 500 and no ClientAccountTake
                    // delivers 500 with a null account.
                    account = AmountSummary.fromJson(responseObject.getJSONObject("ClientAccountTake"));
                } else {
                    Logger.errorWithTag(TAG, "Couldn't get json from server.");
                }

            } catch (JSONException e) {
                Logger.errorWithTag(TAG, "Json parsing error: " + e.getMessage());
            }

            return total;
        }

        @Override
        protected void onPostExecute(Long limit) {
            super.onPostExecute(limit);
            if (listener != null) {
                // Passes the total and the account summary together. account is null unless
                // ClientAccountTake was present and parsed.
                listener.onTotalLoaded(limit, account);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (listener != null) {
                listener.onTotalLoading();
            }
        }

        @Override
        public String toString() {
            return TAG;
        }
    }

    /**
     * Fetches the maximum online transfer amount of a client and its PaymentLimits setting. Like
     * TotalTransferTask, it defaults to 0 and offers the listener no ApiResult, so 0 stands both
     * for failure and for a real zero limit.
     */
    public static class OnlineTransferLimitTask extends AsyncTask<Void, Void, Long> {
        private final String TAG = OnlineTransferLimitTask.class.getSimpleName();
        private TransferLimitListener listener;
        private int clientId;
        private PaymentLimits setting;

        public OnlineTransferLimitTask(TransferLimitListener listener, int clientId) {
            this.listener = listener;
            this.clientId = clientId;
        }

        @Override
        protected Long doInBackground(Void... params) {

            Long total = 0L;
            HttpClient client = new HttpClient();

            try {
                JSONObject jsonObject = new JSONObject().put("clientId", clientId);
                String responseText = client.post(WebServiceUrls.getOnlineTransferMaxAmountUrl(), jsonObject.toString());

                Logger.errorWithTag(TAG, "Response from url: " + responseText);

                if (responseText != null) {
                    JSONObject responseObject = new JSONObject(responseText);
                    ApiResult response = ApiResult.fromJson(responseObject);
                    if (response != null && response.isSuccess()) {
                        total = responseObject.getLong("MaxAmount");
                        // MaxAmount is assigned before the setting is parsed, so a missing
                        // ClientAccountTakeSetting leaves total set and setting null.
                        setting = PaymentLimits.fromJson(responseObject.getJSONObject("ClientAccountTakeSetting"));
                    }

                    // Logged whenever the reply parsed as JSON, including when it reports no
                    // success.
                    Logger.infoWithTag(TAG, "total onlineTransfer fetched successfully");

                } else {
                    Logger.errorWithTag(TAG, "Couldn't get json from server.");
                }

            } catch (JSONException e) {
                Logger.errorWithTag(TAG, "Json parsing error: " + e.getMessage());
            }

            return total;
        }

        @Override
        protected void onPostExecute(Long limit) {
            super.onPostExecute(limit);
            if (listener != null) {
                listener.onLimitLoaded(limit,setting);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (listener != null) {
                listener.onLimitLoading();
            }
        }

        @Override
        public String toString() {
            return TAG;
        }
    }

    /**
     * Posts a StatusRequest to the endpoint from WebServiceUrls.setRatingUrl and returns the
     * ApiResult. The result is prefilled with the fixed fallback user message, so a null reply
     * returns that prefilled object. A parse failure keeps it and replaces the message with the
     * raw reply. Neither failure path sets a success flag.
     */
    public static class StatusCheckTask extends AsyncTask<Void, Void, ApiResult> {
        private final String TAG = StatusCheckTask.class.getSimpleName();
        private StatusListener listener;
        private StatusRequest request;

        public StatusCheckTask(StatusListener listener, StatusRequest request) {
            this.request = request;
            this.listener = listener;
        }

        @Override
        protected ApiResult doInBackground(Void... params) {

            HttpClient client = new HttpClient();
            String jsonRequest = ReceiptUtils.toJson(request).toString();
            String response = client.post(WebServiceUrls.setRatingUrl(), jsonRequest);
            ApiResult result = new ApiResult().setUserMessage("خطای نامشخص در ارسال درخواست");

            if (response != null) {
                // Here the reply is logged only when it is non-null.
                Logger.errorWithTag(TAG, "Response from url: " + response);
                try {
                    result = ApiResult.fromJson(new JSONObject(response));
                } catch (JSONException e) {
                    e.printStackTrace();
                    Logger.errorWithTag(TAG, "Json parsing error: " + e.getMessage());
                    result.setUserMessage(response);
                }

            } else {
                Logger.errorWithTag(TAG, "Couldn't get json from server.");
            }
            return result;
        }

        @Override
        protected void onPostExecute(ApiResult apiResult) {
            super.onPostExecute(apiResult);
            if (listener != null) {
                listener.onStatusLoaded(apiResult);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (listener != null) {
                listener.onStatusLoading();
            }
        }

        @Override
        public String toString() {
            return TAG;
        }
    }

    /**
     * Loads release notes with a GET from getReleaseNoteUrl. The list is never null: it starts
     * empty and is filled only on a successful reply, so listeners get an empty list on any
     * failure.
     */
    public static class ReleaseNotesTask extends AsyncTask<Void, Void, List<ReleaseNote>> {
        private static final String TAG = ReleaseNotesTask.class.getSimpleName();
        private ReleaseNotesListener listener;

        public ReleaseNotesTask(ReleaseNotesListener listener) {
            this.listener = listener;
        }

        @Override
        protected List<ReleaseNote> doInBackground(Void... voids) {
            HttpClient client = new HttpClient();
            List<ReleaseNote> list = new ArrayList<>();

            String url = WebServiceUrls.getReleaseNoteUrl();
            String responseText = client.get(url);

            Logger.errorWithTag(TAG, "Response from url: " + responseText);

            if (responseText != null) {

                try {
                    JSONObject responseObject = new JSONObject(responseText);
                    ApiResult result = ApiResult.fromJson(responseObject);
                    if (result != null && result.isSuccess()) {
                        JSONArray notesArray = responseObject.getJSONArray("DTOList");
                        // A parse failure partway keeps the notes added so far, and the catch
                        // returns them as a partial list.
                        for (int i = 0; i < notesArray.length(); i++) {
                            list.add(ReleaseNote.fromJson(notesArray.getJSONObject(i)));
                        }
                    }

                } catch (JSONException e) {
                    Logger.errorWithTag(TAG, "Json parsing error: " + e.getMessage());
                }
            } else {
                Logger.errorWithTag(TAG, "Couldn't get json from server.");
            }

            return list;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(List<ReleaseNote> list) {
            super.onPostExecute(list);
            if (listener != null) {
                listener.onReleaseNotesLoaded(list);
            }
        }

        @Override
        public String toString() {
            return TAG;
        }
    }

    /**
     * Loads an account statement either by date range or by a count, depending on which
     * constructor built the task. Transactions are grouped by the Date key from
     * ReceiptUtils.stripTime in a TreeMap, earliest key first. Every parsed transaction is marked
     * not pending.
     */
    public static class AccountTransactionsTask extends AsyncTask<Void, Void, TreeMap<Date, List<Transaction>>> {
        private AccountTransactionsListener listener;
        /**
         * True unless the count constructor ran. It selects both the request keys and the endpoint
         * in doInBackground.
         */
        private boolean byDateRange = true;
        private String accountNo;
        private String fromDate;
        private String toDate;
        private int count;
        public static final String TAG = AccountTransactionsTask.class.getSimpleName();
        private ApiResult response;


        /**
         * Date-range form. fromDate and toDate are sent as the strings the caller gives, and count
         * stays 0.
         */
        public AccountTransactionsTask(AccountTransactionsListener listener, String accountNo, String fromDate, String toDate) {
            this.accountNo = accountNo;
            this.fromDate = fromDate;
            this.toDate = toDate;
            this.listener = listener;
        }

        /**
         * Count form. It sends number instead of the dates, and fromDate and toDate stay null.
         */
        public AccountTransactionsTask(AccountTransactionsListener listener, String accountNo, int count) {
            byDateRange = false;
            this.accountNo = accountNo;
            this.count = count;
            this.listener = listener;
        }


        @Override
        protected void onPostExecute(TreeMap<Date, List<Transaction>> treeMap) {
            super.onPostExecute(treeMap);
            if (listener != null) {
                listener.onTransactionsLoaded(response, treeMap);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Called without a null check, so this task needs a non-null listener even though
            // onPostExecute checks for one.
            listener.onTransactionsLoading();
        }

        @Override
        protected TreeMap<Date, List<Transaction>> doInBackground(Void... params) {

            HttpClient client = new HttpClient();
            response = new ApiResult();
            String responseText = "";

            // Only request building sits in this try. If put throws, responseText stays empty; the
            // JSONObject constructor below then fails on the empty text, and the catch stores an
            // empty user message.
            try {
                JSONObject jsonObject = new JSONObject();
                if (byDateRange) {
                    jsonObject.put("accNo", accountNo);
                    jsonObject.put("fromDate", fromDate);
                    jsonObject.put("toDate", toDate);
                    responseText = client.post(WebServiceUrls.getAccountBillByDateUrl(), jsonObject.toString());
                } else {
                    jsonObject.put("accNo", accountNo);
                    jsonObject.put("number", count);
                    responseText = client.post(WebServiceUrls.getAccountBillByNumberUrl(), jsonObject.toString());
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            Logger.errorWithTag(TAG, "Response from url: " + responseText);

            if (responseText != null) {

                try {
                    JSONObject responseObject = new JSONObject(responseText);
                    response = ApiResult.fromJson(responseObject);
                    if (response != null && response.isSuccess()) {
                        JSONArray transactionArray = responseObject.getJSONArray("DTOList");
                        TreeMap<Date, List<Transaction>> transactions = new TreeMap<>();

                        for (int i = 0; i < transactionArray.length(); i++) {
                            Transaction transaction = Transaction.fromJson(transactionArray.getJSONObject(i));
                            if (transaction != null) {
                                // Marked not pending here, whereas LoanHistoryTask marks its
                                // entries pending.
                                transaction.setPending(false);
                                Date date = ReceiptUtils.stripTime(transaction.getTransDate());
                                // Groups by the stripped Date: each new key gets a fresh list. For
                                // example, three transactions whose dates strip to the same Date
                                // end up in one list of three under that key.
                                if (!transactions.containsKey(date)) {
                                    transactions.put(date, new ArrayList<Transaction>());
                                }
                                transactions.get(date).add(transaction);
                            }
                        }
                        // Returns straight from the success branch, so an empty DTOList gives an
                        // empty map. Any failure, including a parse error midway through the loop,
                        // falls through to return null and discards the map built so far.
                        return transactions;
                    }

                } catch (JSONException e) {
                    Logger.errorWithTag(TAG, "Json parsing error: " + e.getMessage());
                    e.printStackTrace();
                    response.setSuccess(false).setUserMessage(responseText);
                }
            } else {
                Logger.errorWithTag(TAG, "Couldn't get json from server.");
                response.setSuccess(false).setUserMessage("خطای نامشخص در ارسال درخواست");
            }

            return null;
        }

        @Override
        public String toString() {
            return TAG;
        }
    }

    /**
     * Loads the bill history of a loan by loanNo and groups DelayedLoan entries by the Date key
     * from ReceiptUtils.stripTime in a TreeMap. Entries whose getSanadNo() is 0 are skipped, and
     * those kept are marked pending.
     */
    public static class LoanHistoryTask extends AsyncTask<Void, Void, TreeMap<Date, List<DelayedLoan>>> {
        public static final String TAG = LoanHistoryTask.class.getSimpleName();
        private LoanHistoryListener listener;
        private String loanNo;
        private ApiResult response;

        public LoanHistoryTask(LoanHistoryListener listener, String loanNo) {
            this.loanNo = loanNo;
            this.listener = listener;
        }

        @Override
        protected TreeMap<Date, List<DelayedLoan>> doInBackground(Void... params) {

            HttpClient client = new HttpClient();
            response = new ApiResult();
            String responseText = "";

            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("loanNo", loanNo);
                responseText = client.post(WebServiceUrls.getLoanBillUrl(), jsonObject.toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }

            Logger.errorWithTag(TAG, "Response from url: " + responseText);

            if (responseText != null) {

                try {
                    JSONObject responseObject = new JSONObject(responseText);
                    response = ApiResult.fromJson(responseObject);

                    if (response != null && response.isSuccess()) {

                        JSONArray loanArray = responseObject.getJSONArray("DTOList");

                        TreeMap<Date, List<DelayedLoan>> loans = new TreeMap<>();

                        for (int i = 0; i < loanArray.length(); i++) {
                            DelayedLoan delayedLoan = DelayedLoan.fromJson(loanArray.getJSONObject(i));
                            // Filters null entries and zero values of getSanadNo(). For example,
                            // entries with values 0, 12 and 15 keep only the last two.
                            if (delayedLoan != null && delayedLoan.getSanadNo() != 0) {

                                delayedLoan.setPending(true);

                                Date date = ReceiptUtils.stripTime(delayedLoan.getTransDate());
                                if (!loans.containsKey(date)) {
                                    loans.put(date, new ArrayList<DelayedLoan>());
                                }
                                loans.get(date).add(delayedLoan);
                            }
                        }
                        // Returned from inside the success branch, so a parse failure in the loop
                        // discards the partial map and the method returns null.
                        return loans;
                    }

                } catch (JSONException e) {
                    Logger.errorWithTag(TAG, "Json parsing error: " + e.getMessage());
                    e.printStackTrace();
                    response.setSuccess(false).setUserMessage(responseText);
                }
            } else {
                Logger.errorWithTag(TAG, "Couldn't get json from server.");
                response.setSuccess(false).setUserMessage("خطای نامشخص در ارسال درخواست");
            }

            return null;
        }

        @Override
        protected void onPostExecute(TreeMap<Date, List<DelayedLoan>> treeMap) {
            super.onPostExecute(treeMap);
            if (listener != null) {
                listener.onLoanHistoryLoaded(response, treeMap);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Called without a null check, so a listener must be supplied for this task.
            listener.onLoanHistoryLoading();
        }

        @Override
        public String toString() {
            return TAG;
        }
    }

    /**
     * Loads the ShebaInfo list with a GET from getBanksUrl, reading DTOList directly without
     * checking an ApiResult. The listener gets null when there is no reply or the text fails
     * before the list is created, and a partly filled list if an element fails after that.
     */
    public static class SimpleListTask extends AsyncTask<Void, Void, List<ShebaInfo>> {
        public static final String TAG = SimpleListTask.class.getSimpleName();
        private SimpleListListener listener;

        public SimpleListTask(SimpleListListener listener) {
            this.listener = listener;
        }

        @Override
        protected List<ShebaInfo> doInBackground(Void... params) {
            List<ShebaInfo> shebaInfoList = null;
            HttpClient httpClient = new HttpClient();
            String serviceUrl = WebServiceUrls.getBanksUrl();
            String responseText = httpClient.get(serviceUrl);

            Logger.errorWithTag(TAG, "Response from url: " + responseText);

            if (responseText != null) {

                try {
                    JSONObject responseObject = new JSONObject(responseText);
                    JSONArray bankArray = responseObject.getJSONArray("DTOList");
                    shebaInfoList = new ArrayList<>(bankArray.length());

                    for (int i = 0; i < bankArray.length(); i++) {
                        shebaInfoList.add(ShebaInfo.fromJson(bankArray.getJSONObject(i)));
                    }

                } catch (JSONException e) {
                    Logger.errorWithTag(TAG, "Json parsing error: " + e.getMessage());
                }

            } else {
                Logger.errorWithTag(TAG, "Couldn't get json from server.");
            }

            return shebaInfoList;
        }

        @Override
        protected void onPostExecute(List<ShebaInfo> infoList) {
            super.onPostExecute(infoList);
            if (listener != null) listener.onListLoaded(infoList);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public String toString() {
            return TAG;
        }
    }

    /**
     * Looks up a CustomerInfo by posting shebaNo and stores it in the result field, which
     * doInBackground also returns. onPostExecute reads the field, which is the same object as its
     * parameter. Failures only log, so the listener gets null with no reason attached.
     */
    public static class ShebaLookupTask extends AsyncTask<Void, Void, CustomerInfo> {

        private static final String TAG = ShebaLookupTask.class.getSimpleName();

        private ShebaListener listener;
        private String sheba;
        private CustomerInfo result;

        public ShebaLookupTask(ShebaListener listener, String sheba) {
            this.listener = listener;
            this.sheba = sheba;
        }

        @Override
        protected CustomerInfo doInBackground(Void... params) {
            HttpClient client = new HttpClient();
            String responseText;
            JSONObject jsonObject = new JSONObject();

            try {
                // The return value of this call is discarded. The URL used for the post comes from
                // the second call two lines below.
                WebServiceUrls.getShebaInfoUrl();
                jsonObject.put("shebaNo", sheba);
                responseText = client.post(WebServiceUrls.getShebaInfoUrl(), jsonObject.toString());

            } catch (JSONException e) {
                e.printStackTrace();
                // An empty reply text goes on to the parse step below, where the JSONObject
                // constructor fails and result stays null.
                responseText = "";
            }

            Logger.errorWithTag(TAG, "Response from url: " + responseText);

            if (responseText != null) {

                try {
                    JSONObject responseObject = new JSONObject(responseText);
                    ApiResult response = ApiResult.fromJson(responseObject);
                    if (response != null && response.isSuccess()) {
                        result = CustomerInfo.fromJson(responseObject.getJSONObject("DTO"));
                    }

                } catch (JSONException e) {
                    Logger.errorWithTag(TAG, "Json parsing error: " + e.getMessage());
                }

            } else {
                Logger.errorWithTag(TAG, "Couldn't get json from server.");
            }

            return result;
        }

        @Override
        protected void onPostExecute(CustomerInfo customer) {
            super.onPostExecute(result);
            if (listener != null) {
                listener.onShebaLoaded(result);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public String toString() {
            return TAG;
        }
    }

    /**
     * Loads SettingItem configuration entries with a GET from getConfigsUrl. Its constructor is
     * package-private, so only code in app.client can create it. Failures are recorded with
     * setMessage, while many sibling tasks use setUserMessage.
     */
    public static class ItemListTask extends AsyncTask<Void, Void, List<SettingItem>> {

        public static final String TAG = ItemListTask.class.getSimpleName();
        private ItemListListener listener;
        private ApiResult response;

        ItemListTask(ItemListListener listener) {
            this.listener = listener;
        }

        @Override
        protected List<SettingItem> doInBackground(Void... params) {

            response = new ApiResult();
            HttpClient client = new HttpClient();
            List<SettingItem> settingList = null;

            String responseText = client.get(WebServiceUrls.getConfigsUrl());

            Logger.errorWithTag(TAG, "Response from url: " + responseText);

            if (responseText != null) {

                try {
                    JSONObject responseObject = new JSONObject(responseText);
                    response = ApiResult.fromJson(responseObject);

                    if (response != null && response.isSuccess()) {

                        JSONArray settingsArray = responseObject.getJSONArray("DTOList");
                        // Presized. A parse failure partway returns the entries added so far,
                        // together with an unsuccessful response.
                        settingList = new ArrayList<>(settingsArray.length());

                        for (int i = 0; i < settingsArray.length(); i++) {
                            settingList.add(SettingItem.fromJson(settingsArray.getJSONObject(i)));
                        }
                    }
                } catch (JSONException e) {
                    Logger.errorWithTag(TAG, "Json parsing error: " + e.getMessage());
                    response.setSuccess(false).setMessage(responseText);
                }

            } else {
                Logger.errorWithTag(TAG, "Couldn't get json from server.");
                response.setSuccess(false).setMessage("خطای نامشخص در ارسال درخواست");
            }

            return settingList;
        }

        @Override
        protected void onPostExecute(List<SettingItem> itemList) {
            super.onPostExecute(itemList);
            if (listener != null) listener.onItemsLoaded(response, itemList);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public String toString() {
            return TAG;
        }
    }

    /**
     * Loads BranchInfo with a GET from getBranchInfoUrl. BranchInfo is parsed from DTO whether or
     * not the ApiResult reports success, so a listener may receive a branch object next to an
     * unsuccessful response. A missing DTO throws, and the catch marks the response unsuccessful
     * with the raw text.
     */
    public static class AccountTask extends AsyncTask<Void, Void, BranchInfo> {
        public static final String TAG = AccountTask.class.getSimpleName();
        private AccountListener listener;
        private ApiResult response;

        public AccountTask(AccountListener listener) {
            this.listener = listener;
        }


        @Override
        protected BranchInfo doInBackground(Void... params) {

            HttpClient client = new HttpClient();
            BranchInfo branchInfo = null;
            response = new ApiResult();

            String responseText = client.get(WebServiceUrls.getBranchInfoUrl());

            Logger.errorWithTag(TAG, "Response from url: " + responseText);

            if (responseText != null) {

                try {

                    JSONObject responseObject = new JSONObject(responseText);
                    response = ApiResult.fromJson(responseObject);
                    branchInfo = BranchInfo.fromJson(responseObject.getJSONObject("DTO"));

                } catch (JSONException e) {
                    Logger.errorWithTag(TAG, "Json parsing error: " + e.getMessage());
                    response.setSuccess(false).setUserMessage(responseText);
                }

            } else {
                Logger.errorWithTag(TAG, "Couldn't get json from server.");
                response.setSuccess(false).setUserMessage("خطای نامشخص در ارسال درخواست");
            }

            return branchInfo;
        }

        @Override
        protected void onPostExecute(BranchInfo branchInfo) {
            super.onPostExecute(branchInfo);
            if (listener != null) listener.onAccountLoaded(response, branchInfo);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (listener != null) listener.onAccountLoading();
        }

        @Override
        public String toString() {
            return TAG;
        }
    }

    /**
     * Loads PermissionItem entries with a GET from getBranchPermissionUrl, without an ApiResult
     * check and without passing a reason to the listener. The list is null when there is no reply
     * or the top-level parse fails, and it may be partly filled if an element fails.
     */
    public static class CardListTask extends AsyncTask<Void, Void, List<PermissionItem>> {

        public static final String TAG = CardListTask.class.getSimpleName();
        private CardListListener listener;

        public CardListTask(CardListListener listener) {
            this.listener = listener;
        }

        @Override
        protected List<PermissionItem> doInBackground(Void... params) {

            List<PermissionItem> list = null;
            HttpClient client = new HttpClient();

            String responseText = client.get(WebServiceUrls.getBranchPermissionUrl());

            Logger.errorWithTag(TAG, "Response from url: " + responseText);

            if (responseText != null) {

                try {

                    JSONObject responseObject = new JSONObject(responseText);
                    JSONArray permissionsArray = responseObject.getJSONArray("DTOList");
                    list = new ArrayList<>(permissionsArray.length());

                    for (int i = 0; i < permissionsArray.length(); i++) {
                        list.add(PermissionItem.fromJson(permissionsArray.getJSONObject(i)));
                    }

                } catch (JSONException e) {
                    Logger.errorWithTag(TAG, "Json parsing error: " + e.getMessage());
                }

            } else {
                Logger.errorWithTag(TAG, "Couldn't get json from server.");
            }

            return list;
        }

        @Override
        protected void onPostExecute(List<PermissionItem> permissionList) {
            super.onPostExecute(permissionList);
            if (listener != null) listener.onCardsLoaded(permissionList);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (listener != null) listener.onCardsLoading();
        }

        @Override
        public String toString() {
            return TAG;
        }
    }

    /**
     * Posts a body holding id set to itemId to the URL from deleteContactUrl and reports through
     * PaymentResponseListener.onPaymentResult, the callback ContactInsertTask also uses. Failure
     * handling matches ContactInsertTask: null on no reply, resultId -1 with the raw text on a
     * parse failure.
     */
    public static class PaymentLookupTask extends AsyncTask<Void, Void, ApiResult> {
        private static final String TAG = PaymentLookupTask.class.getSimpleName();
        private PaymentResponseListener listener;
        private long itemId;

        public PaymentLookupTask(PaymentResponseListener listener, long userId) {
            this.listener = listener;
            itemId = userId;
        }

        @Override
        protected ApiResult doInBackground(Void... params) {
            ApiResult result = null;
            HttpClient client = new HttpClient();
            String responseText = "";

            try {
                JSONObject jsonObject = new JSONObject().put("id", itemId);
                responseText = client.post(WebServiceUrls.deleteContactUrl(), jsonObject.toString());

                Logger.errorWithTag(TAG, "Response from url: " + responseText);

                if (responseText != null) {
                    JSONObject responseObject = new JSONObject(responseText);
                    result = ApiResult.fromJson(responseObject);

                } else {
                    Logger.errorWithTag(TAG, "Couldn't get json from server.");
                }

            } catch (JSONException e) {
                Logger.errorWithTag(TAG, "Json parsing error: " + e.getMessage());
                result = new ApiResult().setResultId(-1).setMessage(responseText);
            }

            return result;
        }

        @Override
        protected void onPostExecute(ApiResult result) {
            super.onPostExecute(result);
            if (listener != null) {
                listener.onPaymentResult(result);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public String toString() {
            return TAG;
        }
    }

    /**
     * itemList is null when there is no reply or the response reports no success. response carries
     * the reason through its message field.
     */
    public interface ItemListListener {
        void onItemsLoaded(ApiResult response, List<SettingItem> itemList);
    }

    public interface CardListListener {
        void onCardsLoaded(List<PermissionItem> cardList);

        void onCardsLoading();
    }

    public interface AccountListener {
        void onAccountLoaded(ApiResult response, BranchInfo branchInfo);

        void onAccountLoading();
    }

    public interface SimpleListListener {
        void onListLoaded(List<ShebaInfo> list);
    }

    public interface LookupListener {
        void onLookupResult(ApiResult result);
    }

    public interface ContactSaveListener {
        void onContactSaved(ApiResult result);
    }

    public interface ContactUpdateListener {
        void onContactUpdated(ApiResult apiResult);
    }

    /**
     * list is never null. result explains why a list is empty.
     */
    public interface ContactInfoListListener {
        void onContactInfoLoaded(ApiResult result, ArrayList<ContactInfo> list);
    }

    /**
     * Shared by ContactInsertTask and PaymentLookupTask. result is null when either request got no
     * reply.
     */
    public interface PaymentResponseListener {
        void onPaymentResult(ApiResult result);
    }

    public interface ContactListListener {
        void onContactsLoaded(List<Contact> contactList);
    }

    public interface ShebaListener {
        void onShebaLoaded(CustomerInfo customer);
    }

    /**
     * onAccountListLoading comes first on the main thread, then onAccountListLoaded once the
     * request ends.
     */
    public interface AccountListListener {
        void onAccountListLoaded(ApiResult response, List<PermissionItem> permissions);

        void onAccountListLoading();
    }

    public interface CardActionListener {
        void onCardActionResult(ApiResult result);

        void onCardActionLoading();
    }

    public interface CardInfoListener {
        void onCardInfoLoaded(TransferResponse response);

        void onCardInfoLoading();
    }

    public interface CardInfoAltListener {
        void onCardInfoAltLoaded(TransferResponse response);

        void onCardInfoAltLoading();
    }

    public interface PaymentListener {
        void onPaymentLoading();

        void onPaymentStarted(ApiResult response, StartPayment payment);
    }

    public interface LoanListListener {
        void onLoansLoaded(ApiResult response, List<LoanInfo> loans);
    }

    /**
     * owner is the flag the task was built with, passed back unchanged.
     */
    public interface LoanAccountsListener {
        void onLoanAccountsLoaded(ApiResult response, List<CustomerInfo> loans, boolean owner);
    }

    /**
     * Called only when an amount was parsed. A failed request produces no callback.
     */
    public interface ClientAmountListener {
        void onAmountLoaded(long amount);
    }

    public interface LoanInfoListener {
        void onLoanInfoLoaded(ApiResult response, Account account);
    }

    public interface ScheduleListener {
        void onScheduleLoaded(ApiResult response, List<Account> accounts);
    }

    public interface PasswordResetListener {
        void onPasswordReset(ApiResult response, User user);

        void onPasswordResetLoading();
    }

    public interface OtpRequestListener {
        void onOtpLoading();

        void onOtpLoaded(ApiResult response, User user, OtpResponse otp);
    }

    public interface UserListener {
        void onUserLoading();

        void onUserLoaded(ApiResult response, User user);
    }

    public interface ClientListener {
        void onClientInfoLoading();

        void onClientLoaded(ApiResult response, PersonInfo personInfo);
    }

    /**
     * pair is null when there was no reply or the reply lacked Success or UserMessage. When pair
     * is present, response carries the same two values.
     */
    public interface PasswordVerifyListener {
        void onPasswordVerified(ApiResult response, Pair<Boolean, String> pair);
        void onPasswordVerifying();
    }

    public interface RegisterListener {
        void onRegistering();

        void onRegistered(ApiResult response);
    }

    public interface UserSubmitListener {
        void onUserSubmitted(ApiResult result);

        void onUserSubmitting();
    }

    public interface UserConfirmListener {
        void onUserConfirming();

        void onUserConfirmed(ApiResult result);
    }

    public interface UserUpdateListener {
        void onUserUpdated(ApiResult result);

        void onUserUpdating();
    }

    public interface AccountDetailListener {
        void onAccountDetailLoading();

        void onAccountDetailLoaded(ApiResult response, UserEntityInfo entityInfo);
    }

    public interface LoanDetailListener {
        void onLoanDetailLoaded(ApiResult response, LoanInfo loanInfo);
    }

    public interface LoanInstallmentListener {
        void onLoanInstallmentLoaded(ApiResult response, InstallmentSummary summary);
    }

    public interface LastTransactionListener {
        void onLastTransactionLoaded(ApiResult result, Transaction transaction);

        void onLastTransactionLoading();
    }

    public interface LoanRemainListener {
        void onLoanRemainLoaded(ApiResult response, Map<Date, Long> statement);

        void onLoanRemainLoading();
    }

    public interface AccountsRemainListener {
        void onAccountsRemainLoaded(ApiResult response, Map<Date, Long> statement);

        void onAccountsRemainLoading();
    }

    /**
     * limit is the total transfer and is 0 on failure. account may be null even when limit is set.
     */
    public interface TotalTransferListener {
        void onTotalLoaded(Long limit, AmountSummary account);

        void onTotalLoading();
    }

    /**
     * limit is 0 on failure. setting is null unless the reply reported success and carried the
     * setting.
     */
    public interface TransferLimitListener {
        void onLimitLoaded(Long limit, PaymentLimits setting);

        void onLimitLoading();
    }

    public interface StatusListener {
        void onStatusLoaded(ApiResult apiResult);

        void onStatusLoading();
    }

    public interface ReleaseNotesListener {
        void onReleaseNotesLoaded(List<ReleaseNote> notes);
    }

    /**
     * loans holds the grouped transactions and is null on any failure; result carries the failure
     * message.
     */
    public interface AccountTransactionsListener {
        void onTransactionsLoaded(ApiResult result, TreeMap<Date, List<Transaction>> loans);

        void onTransactionsLoading();
    }

    /**
     * loans is null on failure. Otherwise it holds only entries with a non-zero getSanadNo(), all
     * marked pending.
     */
    public interface LoanHistoryListener {
        void onLoanHistoryLoaded(ApiResult result, TreeMap<Date, List<DelayedLoan>> loans);

        void onLoanHistoryLoading();
    }
}
