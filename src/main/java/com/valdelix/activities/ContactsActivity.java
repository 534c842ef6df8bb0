/*
 * Shows the signed-in client's contacts in a searchable list, and sends add, view, update and
 * delete actions through a dialog and background API tasks. onCreate reads the launch mode before
 * building views, because openType decides whether back and the toolbar button drive the drawer or
 * close the screen. Contacts come from AppSession.contacts and are turned into JSON strings by
 * contactToJson. Those strings fill contactList, which the adapter shows and filters. Each
 * successful save, update or delete starts a fresh ContactListTask, and onContactsLoaded then
 * stores the result, rebuilds the list, reapplies the search and dismisses the dialog.
 */
package com.valdelix.activities;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valdelix.fragment.BasicDialogFragment;
import com.valdelix.fragment.ContactDetailFragment;
import com.valdelix.models.Contact;
import com.valdelix.models.ContactInfo;
import com.valdelix.models.UpdateContact;
import com.eshqabad.mobilebank.R;

import app.client.ApiTasks;
import app.client.DrawerNavigator;
import app.client.ToastMessages;
import app.common.AppSession;
import app.common.ReceiptUtils;
import app.model.ApiResult;
import app.pager.ContactAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class extends {@link BaseActivity}
 * <p>
 * <p>
 * This class loads user contacts, also lets user manage contacts.
 *
 * @see BaseActivity
 */

public class ContactsActivity extends BaseActivity implements View.OnClickListener,
        ContactAdapter.ItemClickListener,
        ContactAdapter.UpdateListener, ContactDetailFragment.ContactActionListener,
        ApiTasks.ContactUpdateListener,
        ApiTasks.ContactSaveListener, ApiTasks.ContactListListener, ApiTasks.LookupListener {

    /**
     * Activity tag.
     */
    public static final String TAG = ContactsActivity.class.getSimpleName();

    /**
     * {@link RecyclerView} Contact list
     */
    private RecyclerView recyclerView;

    /**
     * JSON strings of the contacts shown by the adapter.
     */
    private List<String> contactList;

    /**
     * Search box that filters the contact list.
     */
    private EditText searchBox;
    /**
     * The main drawer of this app
     */
    private DrawerLayout drawerLayout;

    /**
     * To check whether to show open drawer, or
     * simply close the activity on pressing back.
     */
    private int openType;
    /**
     * Navigation helper.
     */
    private DrawerNavigator navigationHelper;

    /**
     * The local adapter, used for contact management
     */
    private ContactAdapter contactAdapter;

    /**
     * To show the dialog for contact management
     */
    private BasicDialogFragment basicDialog;

    /**
     * To load and show contact details, using which, you can
     * -add
     * -delete
     * -update
     * contacts
     *
     * @see ContactDetailFragment
     */
    private ContactDetailFragment contactDetailFragment;

    /**
     * Reads the intent extras of this activity.
     */
    private void readIntentExtras() {
        try {
            Bundle showType = getIntent().getExtras();
            // A launch with no extras falls back to 1, and a missing "open_type" key also yields 1
            // through getInt's default, so only an explicit 0 selects the plain back-button mode.
            openType = 1;
            if (showType != null) {
                openType = showType.getInt("open_type", 1);
            }
            // only the drawer mode sets up the navigation helper.
            if (openType == 1) {
                navigationHelper = new DrawerNavigator(this);
                DrawerNavigator.setSelectedButton(R.id.btnContacts);
            }

        } catch (Exception e) {
            // Failures are only printed, and openType keeps whatever it held when the exception
            // was thrown; if getExtras itself failed, that is the field's default of 0.
            e.printStackTrace();
        }

    }

    /**
     * Initializes this activity's views
     */
    private void initViews() {

        TextView toolbarTitleView = findViewById(R.id.toolbarTitle);
        ImageButton btnShare = findViewById(R.id.action_share);
        ImageButton btnBack = findViewById(R.id.action_back);
        ImageButton btnNotify = findViewById(R.id.action_notify);
        ImageButton btnContacts = findViewById(R.id.btnContacts);
        Toolbar toolbar = findViewById(R.id.toolbar);
        drawerLayout = findViewById(R.id.drawer_layout);
        recyclerView = findViewById(R.id.recycleListView);
        searchBox = findViewById(R.id.txtSeachBox);

        ImageButton addContactButton = findViewById(R.id.btn_addContact);

        // The add button opens the detail dialog in New mode through onAddContactClicked.
        addContactButton.setOnClickListener(this::onAddContactClicked);

        toolbarTitleView.setText(getString(R.string.title_activity_about));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbarTitleView.setText(getString(R.string.title_activity_contacts));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        btnShare.setVisibility(View.INVISIBLE);
        toolbar.setBackground(this.getResources().getDrawable(R.drawable.fade_lc_gray));

        // In mode 0 the back button shows a back arrow, the drawer is locked shut so it cannot be
        // swiped open, and the notify button is removed; mode 1 keeps the layout's defaults.
        if (openType == 0) {
            btnBack.setImageResource(R.drawable.ic_back);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            btnNotify.setVisibility(View.GONE);
        }
        btnBack.setOnClickListener(this);
        btnContacts.setImageResource(R.drawable.ic_contact_n);
        btnContacts.setBackgroundResource(R.drawable.shape_circle_selected);

        // This same list instance is handed to the adapter below, and onContactsLoaded later
        // clears and refills it before calling notifyDataSetChanged.
        contactList = new ArrayList<>();
        contactList.addAll(loadContactStrings());

        contactAdapter = new ContactAdapter(contactList, this);
        // The activity registers itself for item clicks and updates, so onItemClick and
        // onDataChanged are delivered here.
        contactAdapter.setItemClickListener(this);
        contactAdapter.setUpdateListener(this);
        recyclerView.setAdapter(contactAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Each keystroke reruns the adapter's filter with the full current text, and the
                // static accessor reaches the adapter from inside the anonymous watcher.
                getContactAdapter(ContactsActivity.this).getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        searchBox.setOnEditorActionListener(this::onSearchEditorAction);
    }

    /**
     * Only the keyboard's Done action hides the soft keyboard and consumes the event by returning
     * true; any other action returns false so default handling still runs.
     */
    private boolean onSearchEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(
                    this.findViewById(android.R.id.content).getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            return true;
        }
        return false;
    }

    /**
     * Shows the contact dialog.
     *
     * @param title   Dialog title going to be displayed
     * @param contact Contact information is going to be passed to this function
     * @param mode    ordinal of {@link ContactDetailFragment.ContactMode}
     */
    private void showContactDialog(String title, String contact, int mode) {
        // Don't show the dialog if it's already showing.
        if (getSupportFragmentManager().findFragmentByTag(TAG) != null)
            return;

        // A new dialog and detail fragment are built on each call and kept in fields, so that
        // later callbacks (onContactsLoaded dismissing, failure handlers re-enabling the add
        // button) act on the one currently shown.
        basicDialog = new BasicDialogFragment();
        contactDetailFragment = new ContactDetailFragment();

        Bundle basicIntent = new Bundle();
        Bundle detailIntent = new Bundle();

        basicDialog.setDismissListener(this);

        contactDetailFragment.setListener(this);

        // For a new contact the caller passes null, so "detail_contact" is stored as null, while
        // "mode" tells the detail fragment which ContactMode ordinal to use.
        detailIntent.putString("detail_contact", contact);

        detailIntent.putInt("mode", mode);
        basicIntent.putString("dialog_title", title);

        contactDetailFragment.setArguments(detailIntent);
        basicDialog.setArguments(basicIntent);
        basicDialog.setContentFragment(contactDetailFragment);
        // Showing the dialog under TAG is what lets the guard at the top of this method detect one
        // that is already open.
        basicDialog.show(getSupportFragmentManager(), TAG);
    }

    /**
     * Builds the JSON strings of the stored contacts, or a placeholder entry if there are none.
     */
    private List<String> loadContactStrings() {
        List<String> jsonContacts = new ArrayList<>();
        jsonContacts.clear();
        // With no stored contacts the list gets exactly one placeholder entry with ID -1 and an
        // empty LastName, so the list is never empty on load; that entry lacks the ContactInfo and
        // contactDes keys that contactToJson adds.
        if (AppSession.contacts == null || AppSession.contacts
                .size() == 0) {
            try {
                JSONObject contactObj = new JSONObject();
                contactObj.put("Name", "مخاطبی تعریف نشده است.")
                        .put("LastName", "")
                        .put("ID", -1);
                jsonContacts.add(contactObj.toString());
            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
                ToastMessages.showToast(this, "خطا در بارگزاری لیست مخاطبین",
                        false);
            }
            return jsonContacts;
        }


        if (AppSession.contacts.size() != 0) {

            // One JSON string is added per stored contact in AppSession order, and a contact whose
            // conversion fails adds an empty string.
            for (Contact contact : AppSession.contacts) {
                jsonContacts.add(contactToJson(contact));
            }
        }
        return jsonContacts;
    }

    @Override
    public void onContactUpdated(ApiResult result) {
        // On success the whole list is reloaded from the server rather than patched, and the
        // dialog closes only once that reload reports back; on failure the dialog stays open, the
        // server message is shown and the add button is re-enabled for a retry.
        if (result.isSuccess()) {
            new ApiTasks.ContactListTask(this, AppSession.getClientId()).execute();
        } else {
            ToastMessages.showToast(this, result.getMessage(), false);
            contactDetailFragment.setAddButtonEnabled(true);
        }
    }

    @Override
    public void onContactSaved(ApiResult result) {
        // Saving a new contact follows the same success and failure path as onContactUpdated.
        if (result.isSuccess()) {
            new ApiTasks.ContactListTask(this, AppSession.getClientId()).execute();
        } else {
            ToastMessages.showToast(this, result.getMessage(), false);
            contactDetailFragment.setAddButtonEnabled(true);
        }
    }

    @Override
    public void updateContact(UpdateContact contact) {
        // A null contact means there is nothing to send, so only a list reload starts, which still
        // ends in onContactsLoaded closing the dialog.
        if (contact != null) {
            new ApiTasks.ContactUpdateTask(this, contact).execute();
        } else {
            new ApiTasks.ContactListTask(this, AppSession.getClientId()).execute();
        }
    }

    @Override
    public void onDataChanged() {
        // The search text turns red when the adapter reports zero items, for example when the
        // current filter matches no contact, and black otherwise.
        if (contactAdapter.getItemCount() > 0) {
            searchBox.setTextColor(Color.BLACK);
        } else {
            searchBox.setTextColor(Color.RED);
        }
    }

    @Override
    public void onContactsLoaded(List<Contact> contacts) {
        // A null result leaves AppSession, the list and the adapter untouched, but the dialog is
        // still dismissed below.
        if (contacts != null) {
            AppSession.contacts = contacts;
            contactList.clear();
            contactList.addAll(loadContactStrings());
            // Reapplying the filter keeps the rebuilt list narrowed to the current search text;
            // with an empty search box the full rebuilt list is shown.
            if (searchBox.getText().length() > 0) {
                contactAdapter.getFilter().filter(searchBox
                        .getText().
                                toString());
            }
            contactAdapter.notifyDataSetChanged();
        }
        // close the contact dialog
        basicDialog.dismiss();
    }

    /**
     * Builds one contact's JSON: Name and LastName trimmed, with the literal text "null" turned
     * into an empty string, then ID, a ContactInfo array of Type/Value/ID objects, and a
     * contactDes summary of counts per info type.
     */
    public String contactToJson(Contact contact) {
        try {
            JSONObject contactObj = new JSONObject();
            contactObj.put("Name", !"null".equals(contact.getName()
                    .trim()) ? contact.getName().trim() : "")
                    .put("LastName", !"null".equals(contact.getLastName()
                            .trim()) ? contact.getLastName().trim() : "")
                    .put("ID", contact.getId());
            JSONArray contactArray = new JSONArray();
            int accountCount = 0, loanCount = 0, shebaCount = 0, cardCount = 0;
            // contactDes keeps this no-data text unless at least one account, loan, Sheba or card
            // entry is counted; entries of any other type appear in the array but not in the
            // summary.
            String contactDes = "اطلاعاتی موجود نمی باشد";
            for (ContactInfo contactInfo : contact.getContactInfoList()) {
                JSONObject contactChild = new JSONObject();
                contactChild.put("Type", contactInfo.getType())
                        .put("Value", contactInfo.getValue())
                        .put("ID", contactInfo.getId());
                contactArray.put(contactChild);
                if (contactInfo.getType() == ContactInfo.ContactType.Account.ordinal()) {
                    accountCount++;
                }
                if (contactInfo.getType() == ContactInfo.ContactType.Loan.ordinal()) {
                    loanCount++;
                }
                if (contactInfo.getType() == ContactInfo.ContactType.Sheba.ordinal()) {
                    shebaCount++;
                }
                if (contactInfo.getType() == ContactInfo.ContactType.Card.ordinal()) {
                    cardCount++;
                }
            }
            contactObj.put("ContactInfo", contactArray);
            // The first non-zero count replaces the default as "<count> <label>", and each later
            // non-zero count is appended as "- <count> <label>" directly after it; for example 2
            // accounts and 1 Sheba give "2 <account label>- 1 <Sheba label>", and 3 cards alone
            // give "3 <card label>".
            if (accountCount != 0) {
                contactDes = String.format("%s %s", accountCount, "حساب");
            }
            if (loanCount != 0) {
                if (accountCount > 0) {
                    contactDes += String.format("%s %s %s", "-", loanCount, "وام");
                } else {
                    contactDes = String.format("%s %s", loanCount, "وام");
                }

            }
            if (shebaCount != 0) {
                if (accountCount == 0 && loanCount == 0) {
                    contactDes = String.format("%s %s", shebaCount, "شناسه شبا");
                } else {

                    contactDes += String.format("%s %s %s", "-", shebaCount, "شناسه شبا");
                }
            }
            if (cardCount != 0) {
                if (accountCount == 0 && loanCount == 0 && shebaCount == 0) {
                    contactDes = String.format("%s %s", cardCount, "کارت");
                } else {

                    contactDes += String.format("%s %s %s", "-", cardCount, "کارت");
                }
            }

            contactObj.put("contactDes", contactDes);
            return contactObj.toString();
        } catch (
                JSONException e) {
            // On a JSON error a toast is shown and an empty string is returned, which
            // loadContactStrings still adds to the list.
            e.printStackTrace();
            ToastMessages.showToast(this, "خطا در بارگزاری لیست مخاطبین",
                    false);
            return "";
        }
    }

    /**
     * Gets the contactAdapter used in this activity
     *
     * @param activity activity that is using contactAdapter
     * @return the activity's contact adapter
     */
    static ContactAdapter getContactAdapter(ContactsActivity activity) {
        return activity.contactAdapter;
    }

    /**
     * Opens an empty contact dialog when the add button is tapped.
     *
     * @param view the tapped button
     */

    private void onAddContactClicked(View view) {
        String title = getString(R.string.title_activity_contacts);
        // New mode with a null contact, so the detail fragment starts without contact data, under
        // the contacts screen title.
        showContactDialog(title, null, ContactDetailFragment.ContactMode.New.ordinal());
    }

    @Override
    public void deleteContact(long contactId) {
        // Deletion goes through LookupByIdTask with the contact's id, and its result arrives in
        // onLookupResult.
        new ApiTasks.LookupByIdTask(this, contactId).execute();
    }


    @Override
    public void onLookupResult(ApiResult result) {
        // Success reloads the list; unlike save and update failures, a failed delete only shows
        // the message and leaves the detail fragment's add button alone.
        if (result.isSuccess()) {
            new ApiTasks.ContactListTask(this, AppSession.getClientId()).execute();
        } else {
            ToastMessages.showToast(this, result.getMessage(), false);
        }
    }

    @Override
    public void saveContact(Contact contact) {
        // A null contact is ignored: no task starts and the dialog stays open.
        if (contact != null) {
            new ApiTasks.ContactSaveTask(this, contact).execute();
        }
    }

    @Override
    public void onBackPressed() {
        // An open drawer is closed first; otherwise mode 1 returns to the main screen through
        // restartToMain, and mode 0 finishes with the slide-left transition.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            if (openType == 1) {
                ReceiptUtils.restartToMain(this, false);
            } else {
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_back: {
                // In drawer mode this button toggles the drawer; in mode 0 it finishes the
                // activity without the slide-left transition that onBackPressed applies.
                if (openType == 1) {
                    if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                        drawerLayout.closeDrawer(GravityCompat.START);
                    } else {
                        drawerLayout.openDrawer(GravityCompat.START);
                    }
                } else {
                    finish();
                }
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
        setContentView(R.layout.activity_contacts);

        // readIntentExtras must run before initViews, because initViews reads openType to set up
        // the toolbar and drawer.
        readIntentExtras();
        initViews();
    }

    @Override
    public void onDismissed() {
        // When the base activity's isTimeUp reports true, handling passes to
        // BaseActivity.onDismissed; otherwise ReceiptUtils.noOp is called with this activity.
        if (super.isTimeUp()) {
            super.onDismissed();
        } else {
            ReceiptUtils.noOp(this);
        }
    }

    @Override
    public void onItemClick(String contact, int position) {
        // clicking each item ,shows a detail view using basic dialog fragment
        String title = getString(R.string.title_detail_contacts);
        // The clicked item's JSON string becomes the fragment's "detail_contact" in View mode, and
        // the placeholder entry with ID -1 is passed the same way.
        showContactDialog(title, contact, ContactDetailFragment.ContactMode.View.ordinal());

    }
}
