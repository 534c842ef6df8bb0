/*
 * Drives the contacts screen and the transfer form end to end against the test server, checking
 * both what the screens show and what the server stores. openContacts signs in as ali, opens the
 * contacts screen from the drawer and waits for its two starting rows. serverContacts reads the
 * stored list back, so tests can wait on server state and not only on views. The add-edit-delete
 * test is one ordered sequence in which each step works on the contact the step before created,
 * and the contact count moves from 2 to 3 and back to 2.
 */
package com.valdelix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.eshqabad.mobilebank.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import testsupport.AppTest;

public class ContactJobsTest extends AppTest {

    /**
     * Every contacts test starts from this state, and the wait for 2 rows is the contact count
     * held for ali before any test adds one, so a changed seed stalls this wait.
     */
    private ContactsActivity openContacts() throws Exception {
        MainActivity main = mainScreen("ali", "1234");
        openDrawer(main);
        click(main, R.id.btnContacts);
        ContactsActivity contacts = follow(main, ContactsActivity.class);
        RecyclerView list = contacts.findViewById(R.id.recycleListView);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        return contacts;
    }

    private JSONArray serverContacts() throws Exception {
        // Posts GetContactList for client 101 and returns the DTOList array, so its length is the
        // stored contact count and index 2 is the contact the add test expects after the two
        // seeded ones.
        return new JSONObject(post("GetContactList", "{\"clientId\":101}")).getJSONArray("DTOList");
    }

    @Test
    public void contactsAreListedSearchedAndShown() throws Exception {
        ContactsActivity contacts = openContacts();
        RecyclerView list = contacts.findViewById(R.id.recycleListView);
        // Typing one name narrows the two rows to one; idling the main looper lets the filter run
        // before the count is read.
        type(contacts, R.id.txtSeachBox, "مریم");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getItemCount());
        clickRow(contacts.getWindow().getDecorView(), R.id.recycleListView, "مریم حسینی");
        // Clicking the matching row opens a detail dialog whose sheba list holds one entry for
        // that contact.
        RecyclerView shebas = inDialog(contacts, R.id.shebaRecycleListView);
        assertEquals(1, shebas.getAdapter().getItemCount());
    }

    @Test
    public void aContactIsAddedRenamedGivenANumberAndDeleted() throws Exception {
        ContactsActivity contacts = openContacts();
        click(contacts, R.id.btn_addContact);
        EditText name = inDialog(contacts, R.id.txtNameBox);
        View detail = dialogView(contacts);
        // Save is tapped while the name is still empty; it must not create a contact, or the
        // server count would pass the 3 expected below.
        tap(detail.findViewById(R.id.btnAddContact));
        type(name, "سارا");
        tap(detail.findViewById(R.id.btnAddAccount));
        EditText number = inDialog(contacts, R.id.txtNo);
        type(number, "1-02-000002222-3");
        tap(dialogView(contacts).findViewById(R.id.btnOk));
        // The number entered in the inner dialog must appear in the detail dialog's account list
        // before the contact is saved with it.
        await(() -> ((RecyclerView) detail.findViewById(R.id.accountRecycleListView)).getAdapter().getItemCount() == 1);
        tap(detail.findViewById(R.id.btnAddContact));
        await(() -> serverContacts().length() == 3);
        RecyclerView list = contacts.findViewById(R.id.recycleListView);
        await(() -> list.getAdapter().getItemCount() == 3);

        clickRow(contacts.getWindow().getDecorView(), R.id.recycleListView, "سارا");
        View view = inDialog(contacts, R.id.btnEdit).getRootView();
        tap(view.findViewById(R.id.btnEdit));
        type(view.findViewById(R.id.txtNameBox), "سارا احمدی");
        tap(view.findViewById(R.id.btnAddSheba));
        type(inDialog(contacts, R.id.txtNo), "IR190120000000004455667789");
        tap(dialogView(contacts).findViewById(R.id.btnOk));
        // This sheba differs from the one accepted next only in its last digit, and the toast must
        // report it as wrong; lastToast is passed as the assert message so a failure shows what
        // appeared.
        assertTrue(lastToast(), lastToast().endsWith("اشتباه است"));
        type(inDialog(contacts, R.id.txtNo), "IR190120000000004455667788");
        tap(dialogView(contacts).findViewById(R.id.btnOk));
        // Two ContactInfo entries means the account added at creation and this sheba are both
        // stored on the third contact.
        await(() -> serverContacts().getJSONObject(2).getJSONArray("ContactInfo").length() == 2);
        tap(view.findViewById(R.id.btnAddContact));
        await(() -> serverContacts().getJSONObject(2).getString("Name").equals("سارا احمدی"));

        // The detail dialog must be gone and the renamed row drawn before settling and clicking
        // that row again.
        await(() -> dialogView(contacts) == null && contains(contacts.getWindow().getDecorView(), "سارا احمدی"));
        settle();
        clickRow(contacts.getWindow().getDecorView(), R.id.recycleListView, "سارا احمدی");
        tap(inDialog(contacts, R.id.btnDelete));
        // Delete asks for confirmation in a platform AlertDialog; its positive button removes the
        // contact, bringing the server count back to 2.
        tap(((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        await(() -> serverContacts().length() == 2);
    }

    @Test
    public void transferFieldsSuggestTheContactsNumbers() throws Exception {
        MainActivity main = mainScreen("ali", "1234");
        openDrawerItem(main, R.string.nav_transfer);
        TransferActivity transfers = follow(main, TransferActivity.class);
        // The row titled by satna_paya_transfer opens a transfer dialog whose destination field
        // suggests from the contacts' numbers; with the seeded contacts exactly one suggestion,
        // holding this sheba, is expected.
        clickRow(transfers.getWindow().getDecorView(), R.id.recyclerView, transfers.getString(R.string.satna_paya_transfer));
        AutoCompleteTextView destination = inDialog(transfers, R.id.txtDesAccountNo);
        assertEquals(1, destination.getAdapter().getCount());
        assertTrue(destination.getAdapter().getItem(0).toString().contains("IR270170000000100324200001"));
    }
}
