/*
 * Collects a card-to-card transfer: the source account comes from an embedded
 * AccountSelectorFragment, and the destination card number, amount and comments come from the
 * form. Pressing next checks the card number and amount first. It then looks up the card holder
 * and bank with ShebaLookupTask, and only when that succeeds does it open TransferConfirmFragment
 * with every value in a Bundle. Saved card contacts from AppSession feed the destination field's
 * suggestion list. The selector's callbacks keep the chosen account and its owner names up to
 * date.
 */
package app.transfer;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.valdelix.models.Contact;
import com.valdelix.models.ContactInfo;
import com.eshqabad.mobilebank.R;
import com.github.aakira.expandablelayout.ExpandableRelativeLayout;

import app.account.ui.AccountSelectorFragment;
import app.client.AnimationHelper;
import app.client.ApiTasks;
import app.client.ToastMessages;
import app.common.AmountFormatter;
import app.common.AppSession;
import app.common.CardNumberWatcher;
import app.common.ReceiptUtils;
import app.model.Account;
import app.model.CustomerInfo;
import app.model.PaymentLimits;
import app.pager.ContactSuggestionAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Show source account information and destination account information
 */
public class CardTransferFragment extends Fragment implements View.OnClickListener, View.OnFocusChangeListener, ContactSuggestionAdapter.SuggestionListener,
        AccountSelectorFragment.Callback, AccountSelectorFragment.ItemListener {

    public static final String TAG = CardTransferFragment.class.getSimpleName();
    final String cardNumberRegex = "\\d{16}";
    private final String cardNumberFormat = "{0}{1}{2}{3}-{4}{5}{6}{7}-{8}{9}{10}{11}-{12}{13}{14}{15}";
    private Context context;

    /**
     * Set once from the arguments and used only to decide how the account selector is configured.
     */
    private boolean hasAccount;

    /**
     * Starts as the account passed in the arguments and is replaced whenever the selector picks
     * another one. Its available amount caps the transfer, and its number and debit go into the
     * confirmation bundle.
     */
    private Account account;

    private ScrollView scrollView;
    private ExpandableRelativeLayout expandableLayout;

    private Runnable scrollAction;

    private TextView amountLabel;
    private TextView maxAmountLabel;
    private Button moreButton;
    private Button nextButton;
    private AutoCompleteTextView destAccountInput;
    private EditText amountInput;
    private EditText sourceCommentInput;

    private EditText destCommentInput;
    private CheckBox saveCardCheckBox;
    private Pattern cardPattern;
    private AnimationHelper uiHelper;

    private String sourceOwnerName;
    /**
     * Holds the 16 destination digits only after the last validateCardNumber(false) accepted them,
     * and is null otherwise.
     */
    private String cardNumber;
    /**
     * Parsed from the amount field by validateInputs and read later by the lookup callback.
     */
    private long transferAmount;
    private String destOwnerName;
    private String destBankTitle;

    private void toggleExpandableLayout() {
        if (expandableLayout.isExpanded())
            expandableLayout.collapse();
        else
            expandableLayout.expand();
    }

    /**
     * The card number is checked again here, without waiting for a focus change, so cardNumber
     * matches the current text before validateInputs reads it. The bundle is filled in two stages:
     * the source fields now, and the destination holder, amount, comments and save flag inside the
     * lookup callback. The confirmation screen is never opened if the lookup fails.
     */
    private void openConfirmation() {
        validateCardNumber(false);
        if (validateInputs()) {
            Fragment confirmFragment = new TransferConfirmFragment();

            // generate arguments
            Bundle data = new Bundle();

            /* add arguments */
            // source account
            data.putBoolean("account_is_common", account.isInCommon());
            data.putString("source_account_no", account.getAccNo());    // 1.1  source account no
            data.putLong("debit", account.getDebit());                    // 1.2  source account debit
            // destination account
            data.putString("destination_account_no", destAccountInput.getText().toString());    // 2.1  destination account no

            data.putInt("TRANSFER_TYPE", 3);

            data.putString("source_account_owner_name", sourceOwnerName);

            // The callback runs after the request returns, when the fragment may already be
            // detached. A null context means there is nothing to update, so it returns early.
            new ApiTasks.ShebaLookupTask(customerInfo -> {
                if (getContext() == null)
                    return;
                try {
                    // A missing result or first name is turned into an exception so that it takes
                    // the same toast-and-return path as any other failure.
                    if (customerInfo != null && customerInfo.getFirstName() != null) {
                        destOwnerName = customerInfo.getFirstName();
                        destBankTitle = customerInfo.getBankTitle();
                    } else {
                        throw new Exception("خطا در دریافت اطلاعات کارت");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getContext(), "خطا در دریافت اطلاعات کارت", Toast.LENGTH_SHORT).show();
                    return;
                }
                data.putString("destination_account_owner_name", destOwnerName);        // 2.2  destination account owner name
                data.putString("bank_title", destBankTitle);

                // amount
                data.putLong("transfer_amount", transferAmount);            // 3    transfer amount

                // Comments
                data.putString("source_comment", sourceCommentInput.getText().toString());
                data.putString("destination_comment", destCommentInput.getText().toString());

                data.putBoolean("save_contact", saveCardCheckBox.isChecked());

                confirmFragment.setArguments(data);
                // The confirmation screen replaces the container in the parent fragment's child
                // manager and is added to the back stack, so pressing back returns to this form.
                getParentFragment().getChildFragmentManager()
                        .beginTransaction()
                        .addToBackStack(TransferConfirmFragment.TAG)
                        .replace(R.id.fragment_container, confirmFragment)
                        .commit();
            }, cardNumber).execute();
        }
    }

    /**
     * On losing focus, the field's digits are validated and cardNumber is either set or cleared.
     * On gaining focus, an empty field opens the suggestion list instead.
     */
    private void validateCardNumber(boolean hasFocus) {
        /**
         * validate the destination account input
         */
        if (!hasFocus) {
            String cardDigits = ReceiptUtils.extractCardDigits(destAccountInput.getText().toString());
            // Cleared first so that a number accepted earlier cannot outlive text the user has
            // since changed.
            cardNumber = null;
            if (cardDigits.length() == 0) {
                uiHelper.showError(destAccountInput);
                Toast.makeText(getContext(), getString(R.string.error_null_card_number), Toast.LENGTH_SHORT).show();
            } else if (cardDigits.length() != 16) {
                uiHelper.showError(destAccountInput);
                Toast.makeText(getContext(), getString(R.string.error_card_number), Toast.LENGTH_SHORT).show();
            } else {
                destAccountInput.setBackground(getResources().getDrawable(R.drawable.shape_rounded_rectangle_enabled));
                cardNumber = cardDigits;
            }
        } else {
            if (destAccountInput.getText().toString().trim().isEmpty())
                destAccountInput.showDropDown();
        }
    }

    /**
     * Returns false, shows a toast and highlights the field at the first failed check: the card
     * number first, then the amount. The parsed amount is stored in transferAmount as a side
     * effect.
     */
    private boolean validateInputs() {
        String errMsg = null;
        if (cardNumber != null && cardNumber.length() != 0) {
            if (cardNumber.length() != 16)
                errMsg = this.getString(R.string.error_card_number);
        } else
            errMsg = this.getString(R.string.error_null_card_number);

        if (errMsg != null) {
            Toast.makeText(getContext(), errMsg, Toast.LENGTH_SHORT).show();
            uiHelper.showError(destAccountInput);
            return false;
        }

        try {
            // Grouping commas are removed before parsing, so "1,500,000" becomes 1500000. Empty
            // text, other non-digit text and values too large for a long all throw
            // NumberFormatException and get the amount error.
            transferAmount = Long.parseLong(amountInput.getText().toString().replace(",", ""));
            if (transferAmount > 0) {
                // A positive amount must not exceed the selected account's available amount. Zero
                // or a negative amount gets the amount error instead.
                if (transferAmount > account.getAmountForTake())
                    errMsg = this.getString(R.string.error_not_enough_money);
            } else
                errMsg = this.getString(R.string.error_transfer_amount);
        } catch (NumberFormatException e) {
            errMsg = this.getString(R.string.error_transfer_amount);
        }
        if (errMsg != null) {
            Toast.makeText(getContext(), errMsg, Toast.LENGTH_SHORT).show();
            uiHelper.showError(amountInput);
            return false;
        }

        return true;
    }

    /**
     * Turns every card-type entry of every saved contact into a JSON string with Name, LastName,
     * No and ID, which is the format the suggestion adapter receives. Returns an empty list when
     * no contacts are loaded.
     */
    private ArrayList<String> loadContactCards() throws JSONException {
        ArrayList<String> destinations = new ArrayList<>();
        List<Contact> contacts = AppSession.contacts;
        if (contacts == null)
            return destinations;
        if (contacts.size() != 0) {
            for (Contact contact : AppSession.contacts) {
                for (ContactInfo contactInfo : contact.getContactInfoList()) {
                    if (contactInfo.getType() == ContactInfo.ContactType.Card.ordinal()) {
                        destinations.add(new JSONObject().put("Name", contact.getName()).put("LastName", contact.getLastName()).put("No", contactInfo.getValue()).put("ID", contactInfo.getId()).toString());
                    }
                }
            }
        }
        return destinations;
    }

    /**
     * uiHelper is created only when arguments are present. The scroll action and context are
     * captured so that later handlers can reuse them.
     */
    private void initArguments() {
        if (getArguments() != null) {
            account = (Account) getArguments().getSerializable("account");
            if (account != null) {
                hasAccount = true;
            }
            uiHelper = new AnimationHelper(getContext());
        }
        scrollAction = this::scrollToBottom;
        cardPattern = Pattern.compile("([0-9]{4}[-]?){4}");
        context = getContext();
    }

    private void initViews(View v) {
        amountLabel = v.findViewById(R.id.lblAmountStr);
        maxAmountLabel = v.findViewById(R.id.lblMaxAmountInternal);
        moreButton = v.findViewById(R.id.btnMore);
        nextButton = v.findViewById(R.id.btnNext);
        destAccountInput = v.findViewById(R.id.txtDesAccountNo);
        amountInput = v.findViewById(R.id.txtTransferAmount);
        sourceCommentInput = v.findViewById(R.id.txtSourceComment);
        destCommentInput = v.findViewById(R.id.txtDesComment);
        expandableLayout = v.findViewById(R.id.expandableLayout);
        scrollView = v.findViewById(R.id.scroll_view);
        saveCardCheckBox = v.findViewById(R.id.chk_remember);

        // The extra section starts collapsed, and the more button opens it.
        expandableLayout.collapse();
        moreButton.setOnClickListener(this);

        // Without a context no suggestion adapter is attached. If building the contact list fails,
        // a toast is shown and the field works without suggestions.
        if (context != null) {
            try {
                ContactSuggestionAdapter adapter = new ContactSuggestionAdapter(context, loadContactCards(), this);
                destAccountInput.setAdapter(adapter);
                destAccountInput.setOnClickListener(this::toggleSuggestionDropDown);
            } catch (JSONException e) {
                e.printStackTrace();
                ToastMessages.showToast(context, "خطا در بارگزاری لیست مخاطبین", false);
            }
        }

        destAccountInput.setOnFocusChangeListener(this);
        // The phone input type brings up a numeric keyboard, and CardNumberWatcher handles how the
        // typed card number is laid out.
        destAccountInput.setInputType(InputType.TYPE_CLASS_PHONE);
        destAccountInput.addTextChangedListener(new CardNumberWatcher(destAccountInput));

        amountInput.addTextChangedListener(ReceiptUtils.createAmountWatcher(amountInput, amountLabel));
        amountInput.setOnEditorActionListener(this::onEditorAction);

        nextButton.setOnClickListener(this);

        destCommentInput.setOnFocusChangeListener(this);

        saveCardCheckBox.setOnCheckedChangeListener(this::onSaveCheckedChanged);
        saveCardCheckBox.setVisibility(View.VISIBLE);
        PaymentLimits paymentLimits = AppSession.paymentLimits;
        if (paymentLimits != null) {
            // The session's limit is divided by 10 before formatting, so a limit of 500000000 is
            // shown as 50000000.
            maxAmountLabel.setText(AmountFormatter.formatAmount(String.valueOf(paymentLimits.getMaxAmountShetab()/10), true));
        }

        addTopSection();
    }

    private void toggleSuggestionDropDown(View view) {
        if (destAccountInput.isPopupShowing())
            destAccountInput.dismissDropDown();
        else
            destAccountInput.showDropDown();
    }

    /**
     * Hides the soft keyboard when the amount field's editor action fires. Returning false lets
     * the default handling of that action continue.
     */
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(
                getActivity().findViewById(android.R.id.content).getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
        return false;
    }

    /**
     * Only the checkbox's colour and label change here. The checked state itself is read when the
     * confirmation bundle is built.
     */
    private void onSaveCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            saveCardCheckBox.setTextColor(getResources().getColor(R.color.colorAccent));
            saveCardCheckBox.setText("شماره کارت را ذخیره کن");
        } else {
            saveCardCheckBox.setTextColor(getResources().getColor(R.color.lcGray));
            saveCardCheckBox.setText("شماره کارت را ذخیره میکنم");
        }
    }

    /**
     * The tag lookup stops a second selector from being added when the view is created again,
     * because the child fragment manager keeps the one added earlier.
     */
    private void addTopSection() {
        if (getChildFragmentManager().findFragmentByTag("top_section_fragment") == null) {
            AccountSelectorFragment frag = new AccountSelectorFragment();
            Bundle data = new Bundle();
            frag.setCallback(this);
            frag.setItemListener(this);

            // With an account from the arguments, the selector is given function type 0 and that
            // account's number. Without one, it is given function type 1.
            if (hasAccount) {
                data.putInt("account_or_loan", 0);
                data.putInt("function_type", 0);
                data.putSerializable("no", account.getAccNo());
            } else {
                data.putInt("account_or_loan", 0);
                data.putInt("function_type", 1);
            }
            data.putString("tag", "top_section_fragment");
            frag.setArguments(data);
            getChildFragmentManager().beginTransaction().add(R.id.top_section_layout, frag, "top_section_fragment").commit();
        }
    }

    @Override
    public void onItemChosen(String tag, Object data) {

    }

    @Override
    public void onTransactionDone(String balance) {

    }

    @Override
    public void onItemPicked(String tag, int position, Object item) {
        // The selected item is expected to be an Account. It becomes the source for later amount
        // checks and for the confirmation bundle.
        account = (Account) item;
    }

    /**
     * Joins the owners' first names with ", ", so owners "A" and "B" give "A, B". A null or empty
     * list leaves the previous name unchanged.
     */
    @Override
    public void onOwnersChanged(String tag, List owners) {
        if (owners != null && owners.size() > 0) {
            StringBuilder accOwnerSb = new StringBuilder(64);
            for (int i = 0; i < owners.size(); i++) {
                CustomerInfo owner = (CustomerInfo) owners.get(i);
                accOwnerSb.append(owner.getFirstName());
                if (i != owners.size() - 1) accOwnerSb.append(", ");
            }
            sourceOwnerName = accOwnerSb.toString();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnMore:
                toggleExpandableLayout();
                // The scroll to the bottom runs 150 ms after the toggle, so it happens after the
                // layout has started to change size.
                new Handler().postDelayed(scrollAction, 150);
                break;
            case R.id.btnNext:
                openConfirmation();
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        initArguments();
        View v = inflater.inflate(R.layout.fragment_account_transfer_to_shetab, container, false);
        initViews(v);
        return v;
    }

    /**
     * Both the destination card field and the destination comment field fill an empty destination
     * comment with the source comment. The copied text is selected so that typing replaces it.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.txtDesAccountNo:
                validateCardNumber(hasFocus);
                // falls through to the comment check
            case R.id.txtDesComment:
                if (destCommentInput.getText().toString().trim().length() == 0) {
                    destCommentInput.setText(sourceCommentInput.getText());
                    destCommentInput.selectAll();
                }
                break;
        }
    }

    /**
     * Values that are not already grouped are reformatted as a card number. Passing false to
     * setText keeps the text change from filtering and reopening the suggestion list.
     */
    @Override
    public void onSuggestionSelected(String value, int type) {
        String formattedValue = value;
        if (!ReceiptUtils.isValidGroupedNumber(value))
            formattedValue = ReceiptUtils.formatCardNumber(value);
        destAccountInput.setText(formattedValue, false);
        destAccountInput.dismissDropDown();
    }

    @Override
    public void onSuggestionDeleted(long id, int position) {

    }

    private void scrollToBottom() {
        scrollView.fullScroll(View.FOCUS_DOWN);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
