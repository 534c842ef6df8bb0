/*
 * Drives the money-transfer screens end to end against the replacement bank server, as a signed-in
 * user would. The screens covered are the transfer home, own-account, inter-branch, Sheba and card
 * transfers, and the Shetab account top-up through the payment gateway. Each test opens a
 * service's form dialog from the transfer list with openService, fills and confirms it with the
 * shared tap/type helpers, then checks toasts, dialogs and the balances the server reports through
 * balance. The balances start from the server's seeded state: 85,000,000 in 1010000012341 and
 * 203,300,000 in 1040000012342.
 */
package com.valdelix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.eshqabad.mobilebank.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import testsupport.AppTest;

public class TransferJobsTest extends AppTest {

    /**
     * Signs in as ali and opens the transfer home from the main screen.
     */
    private TransferActivity openTransfers() throws Exception {
        return openTransfers(mainScreen("ali", "1234"));
    }

    private TransferActivity openTransfers(MainActivity main) throws Exception {
        openDrawerItem(main, R.string.nav_transfer);
        TransferActivity transfers = follow(main, TransferActivity.class);
        // The home is taken as loaded only once the 200,000,000 rial amount appears, so callers
        // can rely on its server data being in.
        await(() -> contains(transfers.getWindow().getDecorView(), "200,000,000 ریال"));
        return transfers;
    }

    /**
     * Taps the service's row in the transfer list and waits for its form dialog; the root of the
     * dialog's window is returned so later lookups by id reach every field of the form.
     */
    private View openService(TransferActivity transfers, int title) throws Exception {
        clickRow(transfers.getWindow().getDecorView(), R.id.recyclerView, transfers.getString(title));
        return inDialog(transfers, R.id.btnNext).getRootView();
    }

    /**
     * Asks the server directly for the account and reads its Debit field, so money movements are
     * checked on the server rather than on the screen.
     */
    private long balance(String accNo) throws Exception {
        JSONObject account = new JSONObject(post("GetAccountInfo", "{\"accNo\":\"" + accNo + "\"}")).getJSONObject("DTO");
        return account.getLong("Debit");
    }

    @Test
    public void transferHomeShowsTodaysTotalTheLimitsAndTheServices() throws Exception {
        TransferActivity transfers = openTransfers();
        View screen = transfers.getWindow().getDecorView();
        // The total is awaited rather than asserted at once, because it can arrive after the
        // 200,000,000 rial amount that openTransfers waits for.
        await(() -> text(screen, R.id.lbl_total_online_transfer).equals("0 ریال"));
        assertEquals("100,000,000 ریال", text(screen, R.id.lbl_shaparak_transfer_max_amount));
        // The transfer list holds four services.
        assertEquals(4, ((RecyclerView) transfers.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void withTheBankUnreachableTheTransferHomeStillOpens() throws Exception {
        MainActivity main = mainScreen("ali", "1234");
        // The server is stopped after sign-in, so only the transfer home's own requests fail; its
        // four services must still be listed.
        stopServer();
        openDrawerItem(main, R.string.nav_transfer);
        TransferActivity transfers = follow(main, TransferActivity.class);
        settle();
        assertEquals(4, ((RecyclerView) transfers.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void ownAccountTransferChecksTheFormMovesTheMoneyAndShowsTheReceipt() throws Exception {
        MainActivity main = mainScreen("ali", "1234");
        TransferActivity transfers = openTransfers(main);
        View form = openService(transfers, R.string.self_account_transfer);
        // findViewById returns the first match, which is the source spinner at the top of the
        // form; the destination spinner is reached through bottom_section_layout.
        await(() -> ((Spinner) form.findViewById(R.id.spinner)).getAdapter() != null);
        Spinner destination = form.findViewById(R.id.bottom_section_layout).findViewById(R.id.spinner);
        await(() -> destination.getAdapter() != null);
        // Both spinners start on the same account, so Next must refuse with the equal source and
        // destination error.
        tap(form.findViewById(R.id.btnNext));
        assertEquals(transfers.getString(R.string.error_source_des_equal), lastToast());

        // Selecting the second account makes source and destination differ; the looper is idled so
        // the selection listener runs before the next tap.
        destination.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        tap(form.findViewById(R.id.btnNext));
        assertEquals(transfers.getString(R.string.error_transfer_amount), lastToast());
        // 90,000,000 is more than the source's 85,000,000, so the form answers with the
        // not-enough-money error.
        type(form.findViewById(R.id.txtTransferAmount), "90000000");
        tap(form.findViewById(R.id.btnNext));
        assertEquals(transfers.getString(R.string.error_not_enough_money), lastToast());
        // The grouped amount 5,000,000 is accepted as typed, with its commas.
        type(form.findViewById(R.id.txtTransferAmount), "5,000,000");
        type(form.findViewById(R.id.txtSourceComment), "پس انداز");
        tap(form.findViewById(R.id.btnNext));

        tap(inDialog(transfers, R.id.btnConfirm));
        await(() -> dialogView(transfers) != null && contains(dialogView(transfers), transfers.getString(R.string.transfer_receipt)));
        assertTrue(contains(dialogView(transfers), "5,000,000 ریال"));
        // 85,000,000 - 5,000,000 = 80,000,000 left in the source, and 203,300,000 + 5,000,000 =
        // 208,300,000 in the destination.
        assertEquals(80000000, balance("1010000012341"));
        assertEquals(208300000, balance("1040000012342"));

        // the main screen shows the new balance once its refresh button is tapped
        tap(main.findViewById(R.id.action_refresh));
        await(() -> contains(main.getWindow().getDecorView(), "80,000,000 ریال"));
    }

    @Test
    public void aDestinationLookedUpWithTheBankUnreachableShowsTheConnectionError() throws Exception {
        TransferActivity transfers = openTransfers();
        View form = openService(transfers, R.string.inter_branch_transfer);
        // The server is stopped after the form is open, so only the destination lookup fails.
        stopServer();
        View destination = form.findViewById(R.id.bottom_section_layout).findViewById(R.id.txt_no);
        // A drag with no distance is a tap at (10, 10), which gives the destination field focus.
        drag(destination, 10, 10, 0, 0);
        type(destination, "1-01-000003333-4");
        // Tapping the amount field takes focus away from the destination, which starts its lookup;
        // the form must stay shown after the error.
        drag(form.findViewById(R.id.txtTransferAmount), 10, 10, 0, 0);
        await(() -> "خطا در برقراری ارتباط با سرور موبایل".equals(lastToast()));
        assertTrue(form.isShown());
    }

    @Test
    public void aDestinationEnteredWithTheKeyboardsDoneIsLookedUpAsAnAccount() throws Exception {
        TransferActivity transfers = openTransfers();
        View form = openService(transfers, R.string.inter_branch_transfer);
        View bottom = form.findViewById(R.id.bottom_section_layout);
        EditText destination = bottom.findViewById(R.id.txt_no);
        drag(destination, 10, 10, 0, 0);
        type(destination, "1-01-000003333-4");
        // The keyboard's Done action, with no focus change, must start the lookup on its own; the
        // owner's name appearing shows the lookup ran.
        destination.onEditorAction(EditorInfo.IME_ACTION_DONE);
        await(() -> contains(bottom, "محمد"));
    }

    /** Fills an online (Sheba or card) transfer from the joint account and confirms it. */
    private void sendOnline(TransferActivity transfers, int service, String destination, String amount) throws Exception {
        sendOnline(transfers, service, destination, amount, false);
    }

    /**
     * With saveContact the remember box is ticked before Next, so the destination is stored as a
     * contact.
     */
    private void sendOnline(TransferActivity transfers, int service, String destination, String amount, boolean saveContact) throws Exception {
        View form = openService(transfers, service);
        Spinner source = form.findViewById(R.id.spinner);
        // The form's source list holds three accounts once loaded, and index 1 is the joint
        // account.
        await(() -> source.getAdapter() != null && source.getAdapter().getCount() == 3);
        source.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        type(form.findViewById(R.id.txtDesAccountNo), destination);
        // The focus listener is called with false to act as leaving the field, which starts the
        // owner lookup before Next is tapped.
        form.findViewById(R.id.txtDesAccountNo).getOnFocusChangeListener().onFocusChange(form.findViewById(R.id.txtDesAccountNo), false);
        type(form.findViewById(R.id.txtTransferAmount), amount);
        if (saveContact)
            tap(form.findViewById(R.id.chk_remember));
        tap(form.findViewById(R.id.btnNext));
        // The looper is idled so the confirmation dialog is up before inDialog waits for its
        // button.
        shadowOf(Looper.getMainLooper()).idle();
        tap(inDialog(transfers, R.id.btnConfirm));
    }

    @Test
    public void shebaTransferChecksTheIbanFindsTheOwnerAndSendsOrRequestsOverTheLimit() throws Exception {
        TransferActivity transfers = openTransfers();
        View form = openService(transfers, R.string.satna_paya_transfer);
        EditText iban = form.findViewById(R.id.txtDesAccountNo);
        // This IBAN is rejected on leaving the field, so no destination is kept and Next reports
        // an empty destination.
        type(iban, "IR270170000000100324200002");
        iban.getOnFocusChangeListener().onFocusChange(iban, false);
        assertEquals(transfers.getString(R.string.error_invalid_shebaNo), lastToast());
        tap(form.findViewById(R.id.btnNext));
        assertEquals(transfers.getString(R.string.error_null_des_account_no), lastToast());
        // Back closes the confirmation dialog so that sendOnline can open the form afresh.
        tap(dialogView(transfers).findViewById(R.id.btnBack));
        shadowOf(Looper.getMainLooper()).idle();

        sendOnline(transfers, R.string.satna_paya_transfer, "IR270170000000100324200001", "150000000");
        await(() -> contains(dialogView(transfers), transfers.getString(R.string.transfer_receipt_online)));
        assertTrue(contains(dialogView(transfers), "مریم"));
        // The 150,000,000 sent leaves 203,300,000 - 150,000,000 = 53,300,000 in the joint account.
        assertEquals(53300000, balance("1040000012342"));
        tap(dialogView(transfers).findViewById(R.id.btnBack));
        shadowOf(Looper.getMainLooper()).idle();

        // 150 + 51 million is over today's 200 million: the app asks, then sends a transfer request
        sendOnline(transfers, R.string.satna_paya_transfer, "IR270170000000100324200001", "51000000");
        // Over the limit, the app shows a plain AlertDialog; its positive button is what sends the
        // request.
        await(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog);
        android.app.AlertDialog ask = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        tap(ask.getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        // The request is seen on the server before the app's confirmation dialog is awaited.
        await(() -> !server.transferRequests.isEmpty());
        await(() -> dialogView(transfers) != null && contains(dialogView(transfers), "درخواست انتقال وجه"));
    }

    @Test
    public void aDestinationEditedWithoutLeavingTheFieldIsTheOneLookedUp() throws Exception {
        TransferActivity transfers = openTransfers();
        // Each service is paired with its row of edits: the first destination, the edited one, and
        // the start of the owner's name that the second must show.
        int[] services = {R.string.shetab_service_transfer_to_shetab_card, R.string.satna_paya_transfer};
        String[][] edits = {{"6037991100001234", "6219861012345678", "حسین"}, {"IR190120000000004455667788", "IR270170000000100324200001", "مریم"}};
        for (int i = 0; i < services.length; i++) {
            View form = openService(transfers, services[i]);
            Spinner source = form.findViewById(R.id.spinner);
            await(() -> source.getAdapter() != null && source.getAdapter().getCount() == 3);
            type(form.findViewById(R.id.txtTransferAmount), "1000000");
            EditText destination = form.findViewById(R.id.txtDesAccountNo);
            type(destination, edits[i][0]);
            // The first value is looked up on leaving the field; the second is typed without
            // leaving it, so Next itself must look up the new value rather than reuse the old
            // owner.
            destination.getOnFocusChangeListener().onFocusChange(destination, false);
            type(destination, edits[i][1]);
            tap(form.findViewById(R.id.btnNext));
            TextView owner = inDialog(transfers, R.id.lblAccountOwner);
            assertTrue(owner.getText().toString(), owner.getText().toString().startsWith(edits[i][2]));
            // Two Back taps close the confirmation and then the form, so the next service opens
            // from the list.
            tap(dialogView(transfers).findViewById(R.id.btnBack));
            tap(dialogView(transfers).findViewById(R.id.btnBack));
        }
    }

    @Test
    public void aTransferLeftBeforeItsLimitCheckAnswersIsNotSent() throws Exception {
        TransferActivity transfers = openTransfers();
        View form = openService(transfers, R.string.satna_paya_transfer);
        Spinner source = form.findViewById(R.id.spinner);
        await(() -> source.getAdapter() != null && source.getAdapter().getCount() == 3);
        EditText destination = form.findViewById(R.id.txtDesAccountNo);
        type(destination, "IR270170000000100324200001");
        destination.getOnFocusChangeListener().onFocusChange(destination, false);
        type(form.findViewById(R.id.txtTransferAmount), "1000000");
        tap(form.findViewById(R.id.btnNext));
        // From here AsyncTask work is held in the list instead of run, so the limit check started
        // by Confirm cannot answer before the dialogs are closed.
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        tap(inDialog(transfers, R.id.btnConfirm));
        // Every dialog is closed with Back while the check is still held.
        while (dialogView(transfers) != null)
            tap(dialogView(transfers).findViewById(R.id.btnBack));
        // The default executor is restored before the held tasks run, so any work they start runs
        // normally.
        ShadowPausedAsyncTask.overrideExecutor(null);
        held.forEach(Runnable::run);
        settle();
        // Both balances keep their starting 203,300,000 and 85,000,000, showing that the answer
        // arriving after the dialogs were left sent nothing.
        assertEquals(203300000, balance("1040000012342"));
        assertEquals(85000000, balance("1010000012341"));
    }

    @Test
    public void cardTransferRefusesOrAlwaysRequestsByTheSetting() throws Exception {
        // With ActiveOnlineTransferRequest at 0, a card transfer over the limit is refused
        // outright.
        server.setConfig("ActiveOnlineTransferRequest", "0");
        TransferActivity transfers = openTransfers();
        View form = openService(transfers, R.string.shetab_service_transfer_to_shetab_card);
        EditText card = form.findViewById(R.id.txtDesAccountNo);
        // A 12-digit number is rejected as a card number on leaving the field.
        type(card, "6219-8610-1234");
        card.getOnFocusChangeListener().onFocusChange(card, false);
        assertEquals(transfers.getString(R.string.error_card_number), lastToast());
        tap(dialogView(transfers).findViewById(R.id.btnBack));
        shadowOf(Looper.getMainLooper()).idle();

        // 120,000,000 is above the 100,000,000 maximum shown on the transfer home, so the app
        // answers with the over-limit message.
        sendOnline(transfers, R.string.shetab_service_transfer_to_shetab_card, "6219861012345678", "120000000");
        await(() -> dialogView(transfers) != null && contains(dialogView(transfers), "مبلغ تراکنش بیش از سقف مجاز می باشد"));
        // Back is tapped until no dialog remains, idling between taps so each close completes.
        while (dialogView(transfers) != null) {
            tap(dialogView(transfers).findViewById(R.id.btnBack));
            shadowOf(Looper.getMainLooper()).idle();
        }

        server.setConfig("ActiveOnlineTransferRequest", "2");
        // The settings cache is fetched again so the app sees the new value 2; the wait confirms
        // it before the next transfer.
        app.client.ItemCache.fetchItems();
        await(() -> "2".equals(app.client.ItemCache.findItemById("ActiveOnlineTransferRequest").getValue()));
        sendOnline(transfers, R.string.shetab_service_transfer_to_shetab_card, "6219861012345678", "5000000");
        await(() -> server.transferRequests.size() == 1);
        // With setting 2 even 5,000,000, below the limit, goes as a request: the server logs one
        // and the joint account keeps 203,300,000.
        assertEquals(203300000, balance("1040000012342"));
    }

    /**
     * Opens account 1-01-000001234-1 from the main list, takes its Shetab top-up service, and
     * submits 2,000,000 with btn_done; the form dialog's root view is returned.
     */
    private View openShetabSettle(MainActivity main) throws Exception {
        clickRow(main.getWindow().getDecorView(), R.id.recycleListView, "1-01-000001234-1");
        AccountActivity account = follow(main, AccountActivity.class);
        // The account screen's pager adapter is awaited so its service list exists before a row is
        // tapped.
        await(() -> ((androidx.viewpager.widget.ViewPager) account.findViewById(R.id.pagerAccountInfo)).getAdapter() != null);
        clickRow(account.getWindow().getDecorView(), R.id.RecyclerViewAccountService, account.getString(R.string.shetab_service_acc_settle));
        View form = inDialog(account, R.id.btn_done).getRootView();
        await(() -> contains(form, "1-01-000001234-1"));
        type(form.findViewById(R.id.txtTransferAmount), "2000000");
        tap(form.findViewById(R.id.btn_done));
        return form;
    }

    @Test
    public void shetabPaymentGoesThroughTheGatewayOrShowsTheOfflineBanks() throws Exception {
        MainActivity main = mainScreen("ali", "1234");
        View form = openShetabSettle(main);
        // The dialog's context wraps the AccountActivity, so its base context is the activity that
        // started the gateway.
        AccountActivity account = (AccountActivity) ((android.content.ContextWrapper) form.getContext()).getBaseContext();
        org.robolectric.shadows.ShadowActivity.IntentForResult[] found = new org.robolectric.shadows.ShadowActivity.IntentForResult[1];
        await(() -> {
            // Every started-for-result intent is drained and the ShetabActivity one kept, passing
            // over any others started before it.
            for (org.robolectric.shadows.ShadowActivity.IntentForResult next; (next = shadowOf(account).getNextStartedActivityForResult()) != null; )
                if (next.intent.getComponent() != null && next.intent.getComponent().getClassName().equals(ShetabActivity.class.getName()))
                    found[0] = next;
            return found[0] != null;
        });
        org.robolectric.shadows.ShadowActivity.IntentForResult started = found[0];
        ShetabActivity gateway = org.robolectric.Robolectric.buildActivity(ShetabActivity.class, started.intent).setup().get();
        // The gateway's WebView is the first child of the content view; its last loaded URL is the
        // gateway page.
        android.webkit.WebView web = (android.webkit.WebView) ((android.view.ViewGroup) gateway.findViewById(android.R.id.content)).getChildAt(0);
        String page = shadowOf(web).getLastLoadedUrl();

        // the user pays on the gateway's page, which sends the browser back to the fund's callback page
        java.net.HttpURLConnection pay = (java.net.HttpURLConnection) new java.net.URL(page + "&pay=1").openConnection();
        // Redirects are not followed so the 302 and its Location, the callback page, can be handed
        // to the WebView's client by hand.
        pay.setInstanceFollowRedirects(false);
        assertEquals(302, pay.getResponseCode());
        // The client must take over the callback URL and finish the gateway activity.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, pay.getHeaderField("Location")));
        assertTrue(gateway.isFinishing());
        // The gateway's result is delivered to the account screen as Android would when it
        // finishes, which brings up the receipt.
        shadowOf(account).receiveResult(started.intent, shadowOf(gateway).getResultCode(), shadowOf(gateway).getResultIntent());
        await(() -> dialogView(account) != null && contains(dialogView(account), "رسید عملیات شتاب"));
        assertTrue(contains(dialogView(account), "2,000,000 ریال"));
        // The 2,000,000 top-up raises 85,000,000 to 87,000,000.
        assertEquals(87000000, balance("1010000012341"));
    }

    @Test
    public void whileTheGatewayIsDownTheFundsBankAccountsAreShown() throws Exception {
        // With the gateway marked unavailable, the top-up shows the fund's bank accounts instead
        // of starting the gateway.
        server.setConfig("GatewayAvailable", "false");
        MainActivity main = mainScreen("ali", "1234");
        View form = openShetabSettle(main);
        AccountActivity account = (AccountActivity) ((android.content.ContextWrapper) form.getContext()).getBaseContext();
        RecyclerView banks = inDialog(account, R.id.recycler_view);
        // Two bank accounts are listed in the dialog.
        await(() -> banks.getAdapter() != null && banks.getAdapter().getItemCount() == 2);
        assertTrue(contains(dialogView(account), "پیام درگاه"));
        assertTrue(contains(dialogView(account), "علی رضایی"));
    }

    @Test
    public void theDestinationIsSavedAsAContactAndTheReceiptIsShared() throws Exception {
        TransferActivity transfers = openTransfers();
        sendOnline(transfers, R.string.shetab_service_transfer_to_shetab_card, "6219861012345678", "1000000", true);
        await(() -> dialogView(transfers) != null && contains(dialogView(transfers), transfers.getString(R.string.transfer_receipt_online)));
        // The server's contact list for client 101 must now hold the card's owner.
        JSONObject contacts = new JSONObject(post("GetContactList", "{\"clientId\":101}"));
        assertTrue(contacts.getJSONArray("DTOList").toString().contains("\"Name\":\"حسین\""));
        // The app's session list of contacts reaches three once it is refreshed after the save.
        await(() -> app.common.AppSession.contacts.size() == 3);

        tap(dialogView(transfers).findViewById(R.id.btnShare));
        // Share starts a chooser whose EXTRA_INTENT is the share intent: a PNG image of the
        // receipt with the amount in its text.
        android.content.Intent chooser = shadowOf(transfers).getNextStartedActivity();
        android.content.Intent share = chooser.getParcelableExtra(android.content.Intent.EXTRA_INTENT);
        assertEquals("image/png", share.getType());
        assertTrue(share.getStringExtra(android.content.Intent.EXTRA_TEXT).contains("1,000,000 ریال"));
    }
}
