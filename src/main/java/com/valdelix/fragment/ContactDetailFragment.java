/*
 * Shows one contact with its account, loan, sheba and card entries inside a BasicDialogFragment
 * and lets the user view, create or edit it. onCreateView reads the arguments, inflates the layout
 * and calls bindViews. bindViews then calls loadContactData, which splits the contact JSON into
 * four string lists, each backing a ContactInfoAdapter, and applies the requested mode. New
 * entries come back through onResult from an input dialog. In New mode they stay local until
 * buildContact turns them into a Contact, while in Edit mode each add or delete goes to the server
 * and the lists are refreshed in onContactInfoLoaded. Saving, updating and deleting the contact
 * itself are handed to the ContactActionListener given to setListener.
 */
package com.valdelix.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.method.KeyListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.client.AnimationHelper;
import app.client.ApiTasks;
import app.client.ToastMessages;
import app.common.AppSession;
import app.common.ReceiptUtils;
import app.model.ApiResult;
import app.pager.ContactInfoAdapter;

import com.valdelix.models.Contact;
import com.valdelix.models.ContactInfo;
import com.valdelix.models.ContactInsert;
import com.valdelix.models.UpdateContact;
import com.eshqabad.mobilebank.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as click handler for its own buttons, input listener for the entry dialog, delete listener
 * for all four adapters, callback for the API tasks and dismiss listener of its host dialog, so
 * each of these flows ends in a method of this class.
 */
public class ContactDetailFragment extends Fragment implements View.OnClickListener, InputDialogFragment
        .InputListener, ApiTasks.PaymentResponseListener, ApiTasks.ContactInfoListListener, ContactInfoAdapter
        .DeleteListener, BasicDialogFragment.DismissListener {
    /**
     * Fragment tag
     */
    public static final  String TAG                     = ContactDetailFragment.class.getSimpleName();
    /**
     * Sum of the four entry lists' sizes, recomputed after every change made to them here;
     * buildContact refuses to build when it is 0, and onContactDeleted asks for confirmation when
     * it is 1 or less.
     */
    private              int    totalInfoCount;
    /**
     * Name parts sent with saves and inserts; after a save tap contactName holds the whole text of
     * nameBox and contactLastName is empty.
     */
    private              String contactName, contactLastName;
    private              Context context;
    /**
     * Implemented by the host that performs the actual save, update and delete of the contact.
     */
    public interface ContactActionListener {
        void updateContact(UpdateContact updateContact);
        void deleteContact(long id);
        void saveContact(Contact contact);
    }

    /**
     * Only the ordinals of these values are stored in mode and passed to the adapters.
     */
    public enum ContactMode {
        Edit, View, New,
    }
    private ImageButton favoriteButton, editButton, deleteButton, addAccountButton, addLoanButton, addShebaButton,
            addCardButton;
    private RecyclerView         accountList, loanList, shebaList, cardList;
    /**
     * Contact as a JSON string from the detail_contact argument, with ID, Name, LastName and a
     * ContactInfo array; null when creating a new contact.
     */
    private String contactJson;
    /**
     * Original key listener of nameBox, captured in bindViews so enableEditing can restore typing
     * after disableEditing has removed it.
     */
    private KeyListener keyListener;
    /**
     * Each entry is kept as a JSON object string with Value and ID keys; ID is 0 for entries added
     * locally and not yet stored.
     */
    private ArrayList<String>   accounts, loans, shebas, cards;
    private ContactInfoAdapter accountAdapter, loanAdapter, shebaAdapter, cardAdapter;
    /**
     * Ordinal of the current ContactMode; read from the mode argument and changed by enterNewMode
     * and enterEditMode, while enterViewMode is only reached when it already equals View.
     */
    private int      mode;
    /**
     * Server ID of the contact, taken from the JSON's ID; stays 0 for a new contact, and is copied
     * into every ContactInfo built by buildContact.
     */
    private long     contactId;
    private AnimationHelper inputErrorHelper;
    /**
     * Host of the latest entry input dialog, kept so onResult can dismiss it.
     */
    private BasicDialogFragment dialog;
    private ContactActionListener listener;
    private EditText nameBox;
    private boolean  isFavorite;
    private Button addContactButton;

    /**
     * Makes the form editable for a contact that is not stored yet: shows the add and save
     * buttons, hides edit and delete, and puts every adapter in New mode. The card add button
     * appears only when the session bank name contains the given substring.
     */
    private void enterNewMode() {
        ReceiptUtils.enableEditing(nameBox, keyListener);
        this.addAccountButton.setVisibility(View.VISIBLE);
        this.addLoanButton.setVisibility(View.VISIBLE);
        this.addShebaButton.setVisibility(View.VISIBLE);
        if (AppSession.bankName.contains("samplebank")) {
            this.addCardButton.setVisibility(View.VISIBLE);
        }
        this.addContactButton.setVisibility(View.VISIBLE);
        accountAdapter.setMode(ContactMode.New.ordinal());
        loanAdapter.setMode(ContactMode.New.ordinal());
        shebaAdapter.setMode(ContactMode.New.ordinal());
        cardAdapter.setMode(ContactMode.New.ordinal());
        this.favoriteButton.setClickable(true);
        this.addContactButton.setEnabled(true);
        this.editButton.setVisibility(View.INVISIBLE);
        this.deleteButton.setVisibility(View.INVISIBLE);
        this.mode = ContactMode.New.ordinal();
    }

    /**
     * Show number input fragment to add a contact info entry.
     */
    private void showInputDialog(String title, String typeName, final int type) {
        // Create dialog fragment to hold InputDialogFragment
        dialog = new BasicDialogFragment();
        // The type passed in is the ContactType ordinal of the entry being added; onResult matches
        // the type it receives against those same ordinals.
        InputDialogFragment fragment = new InputDialogFragment();
        fragment.setListener(this);
        // Dialog arguments
        Bundle dialogArgs = new Bundle();
        // Number input fragment arguments
        Bundle fragmentArgs = new Bundle();
        // Set input type name
        fragmentArgs.putString("input_type_name", typeName);
        fragmentArgs.putInt("input_type", type);
        // Set dialog title
        dialogArgs.putString("dialog_title", title);
        // Set number input fragment arguments
        fragment.setArguments(fragmentArgs);
        // Set dialog arguments
        dialog.setArguments(dialogArgs);
        // Set content fragment
        dialog.setContentFragment(fragment);
        // Show dialog
        dialog.show(getActivity().getSupportFragmentManager(), TAG);
    }

    /**
     * Locks the form for reading: removes every add button and the save button, including the card
     * button whatever the bank, and switches all adapters to View. Edit and delete buttons keep
     * the state the layout gives them.
     */
    private void enterViewMode() {
        ReceiptUtils.disableEditing(nameBox);
        this.addAccountButton.setVisibility(View.GONE);
        this.addLoanButton.setVisibility(View.GONE);
        this.addShebaButton.setVisibility(View.GONE);
        this.addCardButton.setVisibility(View.GONE);
        this.addContactButton.setVisibility(View.GONE);
        accountAdapter.setMode(ContactMode.View.ordinal());
        loanAdapter.setMode(ContactMode.View.ordinal());
        shebaAdapter.setMode(ContactMode.View.ordinal());
        cardAdapter.setMode(ContactMode.View.ordinal());
        this.favoriteButton.setClickable(false);
    }

    /**
     * Turns the four entry lists into a Contact for saving in New mode, tagging each parsed entry
     * with its list's ContactType ordinal and the contactId. Returns null after an error toast
     * when there are no entries or an entry string cannot be parsed, and the caller then
     * re-enables the save button.
     */
    private Contact buildContact() {
        try {
            // A contact is not built without at least one account, loan, sheba or card entry.
            if (totalInfoCount == 0) {
                ToastMessages.showError(getContext(),"لطفا اطلاعات مربوط به حساب مخاطب را تکمیل نمایید" );
                return null;
            }
            Contact contact = new Contact();
            contact.setClientId((int) AppSession.getClientId());
            contact.setName(this.contactName);
            contact.setLastName(contactLastName);
            ArrayList<ContactInfo> infoList = new ArrayList<>();
            // Each string is parsed twice, once for Value and once for ID; a missing key throws
            // JSONException and aborts the whole build. Order in infoList follows accounts, loans,
            // shebas, then cards.
            for (int i = 0; i < accounts.size(); i++) {
                infoList.add(new ContactInfo().setType(ContactInfo.ContactType.Account.ordinal()).setValue(new
                        JSONObject(accounts.get(i)).getString("Value")).setId((new JSONObject(accounts.get(i))
                                                                                       .getLong("ID")))
                                     .setContactId((int) contactId));
            }
            for (int i = 0; i < loans.size(); i++) {
                infoList.add(
                        new ContactInfo().setType(ContactInfo.ContactType.Loan.ordinal()).setValue(new JSONObject(loans.get
                                                                                                                         (i))
                                                                                                           .getString("Value")).setId(new JSONObject(loans.get(i))
                                                                                                                                              .getLong("ID"))
                                .setContactId((int) contactId));
            }
            for (int i = 0; i < shebas.size(); i++) {
                infoList.add(
                        new ContactInfo().setType(ContactInfo.ContactType.Sheba.ordinal()).setValue(new JSONObject(shebas.get
                                                                                                                          (i))
                                                                                                            .getString("Value")).setId(new JSONObject(shebas.get(i)).getLong("ID"))
                                .setContactId((int) contactId));
            }
            for (int i = 0; i < cards.size(); i++) {
                infoList.add(
                        new ContactInfo().setType(ContactInfo.ContactType.Card.ordinal()).setValue(new JSONObject(cards.get
                                                                                                                          (i))
                                                                                                           .getString("Value")).setId(new JSONObject(cards.get(i))
                                                                                                                                              .getLong("ID"))
                                .setContactId((int) contactId));
            }
            contact.setContactInfoList(infoList);
            return contact;
        } catch (JSONException e) {
            e.printStackTrace();
            ToastMessages.showError(getContext(),"ثبت اطلاعات با مشکل مواجه شد." );
        }
        return null;
    }

    /**
     * Asks before deleting the whole contact; only the Yes button calls listener.deleteContact
     * with contactId, while No just cancels the dialog.
     */
    private void showDeleteConfirmation() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(getString(R.string.delete_contact_message))
               .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                       listener.deleteContact(contactId);
                   }
               })
               .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                       dialog.cancel();
                   }
               });
        builder.show();
    }

    /**
     * Like enterNewMode but for a stored contact: adapters go to Edit mode, and onResult then
     * sends each added entry to the server at once. Edit and delete button visibility is not
     * changed here.
     */
    private void enterEditMode() {
        ReceiptUtils.enableEditing(nameBox, keyListener);
        this.addAccountButton.setVisibility(View.VISIBLE);
        this.addLoanButton.setVisibility(View.VISIBLE);
        this.addShebaButton.setVisibility(View.VISIBLE);
        if (AppSession.bankName.contains("samplebank")) {
            this.addCardButton.setVisibility(View.VISIBLE);
        }
        this.addContactButton.setVisibility(View.VISIBLE);
        accountAdapter.setMode(ContactMode.Edit.ordinal());
        loanAdapter.setMode(ContactMode.Edit.ordinal());
        shebaAdapter.setMode(ContactMode.Edit.ordinal());
        cardAdapter.setMode(ContactMode.Edit.ordinal());
        this.favoriteButton.setClickable(true);
        this.addContactButton.setEnabled(true);
        this.mode = ContactMode.Edit.ordinal();
    }

    /**
     * Falls back to View when the mode argument is absent. The parent fragment must be a
     * BasicDialogFragment, since it is cast to register this fragment as its dismiss listener;
     * onDismissed then runs when that dialog closes.
     */
    private void readArguments() {
        if (getArguments() != null) {
            this.contactJson = getArguments().getString("detail_contact", null);
            this.mode = getArguments().getInt("mode", ContactMode.View.ordinal());
        }
        // Set dismiss listener
        ((BasicDialogFragment) getParentFragment()).setDismissListener(this);
    }

    /**
     * Must run after the layout is inflated. It finds the views, wires listeners, and captures
     * context and nameBox's key listener before loadContactData, which needs all of these set
     * first.
     */
    private void bindViews(View view) {
        nameBox = view.findViewById(R.id.txtNameBox);
        this.favoriteButton = view.findViewById(R.id.btnfavorite);
        this.deleteButton = view.findViewById(R.id.btnDelete);
        this.editButton = view.findViewById(R.id.btnEdit);
        this.addAccountButton = view.findViewById(R.id.btnAddAccount);
        this.addLoanButton = view.findViewById(R.id.btnAddLoan);
        this.addShebaButton = view.findViewById(R.id.btnAddSheba);
        this.addCardButton = view.findViewById(R.id.btnAddCard);
        this.addContactButton = view.findViewById(R.id.btnAddContact);
        this.accountList = view.findViewById(R.id.accountRecycleListView);
        this.loanList = view.findViewById(R.id.loanRecycleListView);
        this.shebaList = view.findViewById(R.id.shebaRecycleListView);
        this.cardList = view.findViewById(R.id.cardRecycleListView);
        // Set up events
        this.addAccountButton.setOnClickListener(this);
        this.addLoanButton.setOnClickListener(this);
        this.addShebaButton.setOnClickListener(this);
        this.addCardButton.setOnClickListener(this);
        this.editButton.setOnClickListener(this);
        this.deleteButton.setOnClickListener(this);
        this.addContactButton.setOnClickListener(this);
        context = getContext();
        // Set up input error helper
        inputErrorHelper = new AnimationHelper(getContext());
        keyListener = nameBox.getKeyListener();
        nameBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
                // On Done the keyboard is hidden and focus moves to the save button; returning
                // false lets the default Done handling run as well. Any other action returns true,
                // marking it as handled here.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    ReceiptUtils.hideKeyboard(v, context);
                    addContactButton.requestFocus();
                    return false;
                }
                return true;
            }
        });
        favoriteButton.setOnClickListener(clicked -> onFavoriteClick(clicked));
        loadContactData();
    }

    /**
     * Toggles only the star icon and the isFavorite flag; the icon is chosen from the old value
     * before it flips.
     */
    private void onFavoriteClick(View view) {
        if (isFavorite) {
            favoriteButton.setImageResource(android.R.drawable.btn_star_big_off);
        } else {
            favoriteButton.setImageResource(android.R.drawable.btn_star_big_on);
        }
        isFavorite = !isFavorite;
    }

    /**
     * Lists are created before parsing so they exist even for a new contact with no JSON.
     */
    private void loadContactData() {
        try {
            accounts = new ArrayList<>();
            loans = new ArrayList<>();
            shebas = new ArrayList<>();
            cards = new ArrayList<>();
            JSONArray arr;
            // Without JSON only the adapters are set up, and the name, ID and favorite icon keep
            // their defaults.
            if (this.contactJson != null) {
                JSONObject contact = new JSONObject(contactJson);
                arr = contact.getJSONArray("ContactInfo");
                this.contactId = contact.getLong("ID");
                // Each ContactInfo element is sorted into a list by comparing its Type with the
                // ContactType ordinals; an element matching none of them is dropped.
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject obj = arr.getJSONObject(i);
                    if (obj.getInt("Type") == ContactInfo.ContactType.Account.ordinal()) accounts.add(obj.toString());
                    if (obj.getInt("Type") == ContactInfo.ContactType.Loan.ordinal()) loans.add(obj.toString());
                    if (obj.getInt("Type") == ContactInfo.ContactType.Sheba.ordinal()) shebas.add(obj.toString());
                    if (obj.getInt("Type") == ContactInfo.ContactType.Card.ordinal()) cards.add(obj.toString());
                }
                this.contactName = contact.getString("Name");
                this.contactLastName = contact.getString("LastName");
                // Name and last name are joined by one space, e.g. A and B show as A B; a later
                // save stores that whole text as the name with an empty last name.
                nameBox.setText(String.format("%s %s", this.contactName, this.contactLastName));
                isFavorite = false;
                favoriteButton.setImageResource(android.R.drawable.btn_star_big_off);

            }
            // Each adapter is built over its own list, and every later change to a list here is
            // followed by a notify call on the same adapter.
            accountAdapter = new ContactInfoAdapter(this.accounts, context);
            accountAdapter.setDeleteListener(this);
            accountList.setAdapter(accountAdapter);
            accountList.setLayoutManager(new LinearLayoutManager(context));

            loanAdapter = new ContactInfoAdapter(this.loans, context);
            loanAdapter.setDeleteListener(this);
            loanList.setAdapter(loanAdapter);
            loanList.setLayoutManager(new LinearLayoutManager(context));

            shebaAdapter = new ContactInfoAdapter(this.shebas, context);
            shebaAdapter.setDeleteListener(this);
            shebaList.setAdapter(shebaAdapter);
            shebaList.setLayoutManager(new LinearLayoutManager(context));

            cardAdapter = new ContactInfoAdapter(this.cards, context);
            cardAdapter.setDeleteListener(this);
            cardList.setAdapter(cardAdapter);
            cardList.setLayoutManager(new LinearLayoutManager(context));

            this.totalInfoCount =
                    accounts.size() + loans.size() + shebas.size() + cards.size();

            // Edit matches neither branch, so the views keep their layout state until btnEdit
            // calls enterEditMode.
            if (this.mode == ContactMode.New.ordinal()) {
                enterNewMode();
            } else if (this.mode == ContactMode.View.ordinal()) {
                enterViewMode();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Called by an adapter with the ID of the entry to remove. With more than one entry it starts
     * PaymentLookupTask for that ID at once; its result reaches onPaymentResult, which reloads the
     * list. For the last entry the user is warned first, and if the reload then returns no
     * entries, onContactInfoLoaded deletes the whole contact.
     */
    @Override
    public void onContactDeleted(final long id) {
        if (this.totalInfoCount > 1) {
            new ApiTasks.PaymentLookupTask(this, id).execute();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(getString(R.string.delete_last_contact_info_message))
                   .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int which) {
                           new ApiTasks.PaymentLookupTask(ContactDetailFragment.this, id).execute();
                       }
                   })
                   .setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int id) {
                           dialog.cancel();
                       }
                   });
            builder.show();
        }


    }

    /**
     * Dismisses the entry dialog first; a null value adds nothing. In Edit mode the entry is sent
     * with ContactInsertTask for this client and name. Otherwise it is appended locally to the
     * list chosen by type, that adapter is refreshed and totalInfoCount is recomputed, e.g. two
     * accounts plus a new loan give 3.
     */
    @Override
    public void onResult(int type, Object value) {
        dialog.dismiss();
        if (value != null) {
            if (this.mode == ContactMode.Edit.ordinal()) {
                ContactInsert insert = new ContactInsert().setClientID((int) AppSession.getClientId()).setName
                        (this.contactName).setLastName(this.contactLastName).setType(type).setValue(value.toString());
                new ApiTasks.ContactInsertTask(this, insert).execute();
            } else {
                try {
                    JSONObject obj = new JSONObject();
                    // ID 0 marks an entry not yet stored; buildContact copies it into the
                    // ContactInfo unchanged.
                    obj.put("Value", value.toString()).put("ID", 0);
                    if (type == ContactInfo.ContactType.Account.ordinal()) {
                        accounts.add(obj.toString());
                        accountAdapter.notifyDataSetChanged();
                    } else if (type == ContactInfo.ContactType.Loan.ordinal()) {
                        loans.add(obj.toString());
                        loanAdapter.notifyDataSetChanged();
                    } else if (type == ContactInfo.ContactType.Sheba.ordinal()) {
                        shebas.add(obj.toString());
                        shebaAdapter.notifyDataSetChanged();
                    } else if (type == ContactInfo.ContactType.Card.ordinal()) {
                        cards.add(obj.toString());
                        cardAdapter.notifyDataSetChanged();
                    }
                    this.totalInfoCount =
                            accounts.size() + loans.size() + shebas.size() + cards.size();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * On success the four lists are reloaded for contactId so they match the server; on failure
     * the API response is shown as a toast.
     */
    @Override
    public void onPaymentResult(ApiResult result) {
        if (result.isSuccess()) {
            // Reload the contact info list after the change
            new ApiTasks.ContactInfoListTask(this, this.contactId).execute();
        } else {
           ToastMessages.showResponse(getContext(),result);
        }
    }

    @Override
    public void onClick(View view) {
        // Every add button opens the input dialog only when nameBox has text, and otherwise does
        // nothing.
        switch (view.getId()) {
            case R.id.btnDelete:
                showDeleteConfirmation();
                break;
            case R.id.btnAddAccount:
                if (nameBox.getText().toString().length() > 0) {
                    showInputDialog("شماره حساب", "حساب", ContactInfo.ContactType.Account.ordinal());
                }
                break;
            case R.id.btnAddCard:
                if (nameBox.getText().toString().length() > 0) {
                    showInputDialog("کارت", " کارت", ContactInfo.ContactType.Card.ordinal());
                }
                break;
            // The button is disabled first so a second tap cannot submit again. In New mode it is
            // re-enabled only if buildContact returns null; in Edit mode it stays disabled until
            // setAddButtonEnabled or enterEditMode enables it.
            case R.id.btnAddContact:
                if (nameBox.getText().toString().length() > 0) {
                    setAddButtonEnabled(false);
                    this.contactName = nameBox.getText().toString();
                    this.contactLastName = "";
                    if (this.mode == ContactMode.New.ordinal()) {
                        Contact contact = buildContact();
                        if (contact != null) {
                            listener.saveContact(contact);
                        } else {
                            setAddButtonEnabled(true);
                        }
                    } else {
                        // In Edit mode only the name is sent; entries were already sent one by one
                        // as they were added or removed.
                        listener.updateContact(new UpdateContact().setClientId((int) AppSession.getClientId())
                                                                  .setId(contactId)
                                                                  .setName(contactName)
                                                                  .setLastName(contactLastName));
                    }
                } else {
                    // An empty name plays the error animation on nameBox instead of saving.
                    inputErrorHelper.showError(nameBox);
                }
                break;
            case R.id.btnAddLoan:
                if (nameBox.getText().toString().length() > 0) {
                    showInputDialog("شماره وام", "وام", ContactInfo.ContactType.Loan.ordinal());
                }
                break;
            case R.id.btnAddSheba:
                if (nameBox.getText().toString().length() > 0) {
                    showInputDialog("شبا", " شبا", ContactInfo.ContactType.Sheba.ordinal());
                }
                break;
            case R.id.btnEdit:
                enterEditMode();
                break;
        }

    }

    /**
     * readArguments must run before bindViews, because bindViews loads data using contactJson and
     * mode.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Read fragment arguments
        readArguments();
        // Inflate fragment layout
        View rootView = inflater.inflate(R.layout.fragment_detail_contact, container, false);
        // Bind views
        bindViews(rootView);
        return rootView;
    }

    /**
     * Rebuilds all four lists from the server entries, adding a Type key to each JSON string, then
     * refreshes every adapter and recomputes totalInfoCount. An entry of unknown type is skipped.
     * An empty successful list means the contact has no entries left, so the host is asked to
     * delete it. A failed result only shows the response.
     */
    @Override
    public void onContactInfoLoaded(ApiResult result, ArrayList<ContactInfo> contactInfoList) {
        if (result.isSuccess()) {
            if (contactInfoList.size() > 0) {

                try {
                    accounts.clear();
                    loans.clear();
                    shebas.clear();
                    cards.clear();
                    for (ContactInfo contact : contactInfoList) {
                        JSONObject obj = new JSONObject();
                        obj.put("Value", contact.getValue()).put("ID", contact.getId());
                        if (contact.getType() == ContactInfo.ContactType.Account.ordinal()) {
                            obj.put("Type", ContactInfo.ContactType.Account.ordinal());
                            accounts.add(obj.toString());
                        } else if (contact.getType() == ContactInfo.ContactType.Loan.ordinal()) {
                            obj.put("Type", ContactInfo.ContactType.Loan.ordinal());
                            loans.add(obj.toString());
                        } else if (contact.getType() == ContactInfo.ContactType.Sheba.ordinal()) {
                            obj.put("Type", ContactInfo.ContactType.Sheba.ordinal());
                            shebas.add(obj.toString());
                        } else if (contact.getType() == ContactInfo.ContactType.Card.ordinal()) {
                            obj.put("Type", ContactInfo.ContactType.Card.ordinal());
                            cards.add(obj.toString());
                        }
                    }
                    accountAdapter.notifyDataSetChanged();
                    loanAdapter.notifyDataSetChanged();
                    shebaAdapter.notifyDataSetChanged();
                    cardAdapter.notifyDataSetChanged();
                    this.totalInfoCount =
                            accounts.size() + loans.size() + shebas.size() + cards.size();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                listener.deleteContact(this.contactId);
            }
        } else {
            ToastMessages.showResponse(getContext(),result);
        }

    }

    /**
     * When the host dialog closes while editing, the host is told through updateContact with null
     * rather than an UpdateContact.
     */
    @Override
    public void onDismissed() {
        if (this.mode == ContactMode.Edit.ordinal()) {
            listener.updateContact(null);
        }
    }

    /**
     * Must be set before any save, update or delete path runs, since those paths call it without a
     * null check.
     */
    public void setListener(ContactActionListener listener) {
        this.listener = listener;
    }

    /**
     * Used around saving here and public so the host can re-enable the button after a submit.
     */
    public void setAddButtonEnabled(boolean enabled) {
        this.addContactButton.setEnabled(enabled);
    }
}
