/*
 * Collects an online transfer to a destination written as "IR" plus 24 digits and hands it to a
 * confirmation screen. onCreateView reads an optional source account from the arguments, wires the
 * views and embeds an account selector child fragment, whose callbacks keep sourceAccount and
 * sourceOwnerName current. The destination field is kept starting with "IR", offers saved contacts
 * as suggestions and is checked when it loses focus, which stores the cleaned number in
 * destinationAccountNo. Pressing next checks the destination again, checks the amount against the
 * source account, and looks up the destination owner in the background. Only after that lookup
 * succeeds does it open TransferConfirmFragment with every value in a Bundle.
 */
package app.transfer;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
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

import androidx.fragment.app.Fragment;

import com.valdelix.models.Contact;
import com.valdelix.models.ContactInfo;
import com.eshqabad.mobilebank.R;
import com.github.aakira.expandablelayout.ExpandableRelativeLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.account.ui.AccountSelectorFragment;
import app.client.AnimationHelper;
import app.client.ApiTasks;
import app.client.ToastMessages;
import app.common.AmountFormatter;
import app.common.AppSession;
import app.common.ReceiptUtils;
import app.model.Account;
import app.model.CustomerInfo;
import app.pager.ContactSuggestionAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public class OnlineTransferFragment extends Fragment
    implements
    View.OnClickListener,
    View.OnFocusChangeListener,
    Serializable,
    AccountSelectorFragment.ItemListener,
    AccountSelectorFragment.Callback,
    ContactSuggestionAdapter.SuggestionListener {
    public static final String TAG = OnlineTransferFragment.class.getSimpleName();
    final String ibanRegex = "(IR-)\\d{26}";

    /**
     * Filled by the owner lookup in submitTransfer; its first name, last name and bank title go
     * into the confirmation arguments.
     */
    private CustomerInfo destinationOwner;
    private TextView amountLabel, maxAmountLabel;
    private Button moreButton, nextButton;
    private EditText amountInput,sourceCommentInput,destCommentInput;
    private ExpandableRelativeLayout expandableLayout;
    private ScrollView scrollView;
    private CheckBox rememberCheckBox;
    private Account sourceAccount;
    /**
     * Written by validateInputs and read later inside the lookup callback, so it holds the amount
     * that last passed validation.
     */
    private long transferAmount;
    /**
     * Null until validateDestinationAccount accepts the typed value, and reset to null at the
     * start of every check on focus loss.
     */
    private String destinationAccountNo,sourceOwnerName;
    /**
     * True only when the arguments carried an account. It decides which arguments the selector
     * fragment gets.
     */
    private boolean hasSourceAccount;
    private AnimationHelper messageHelper;
    private Context context;
    private AutoCompleteTextView destinationInput;
    /**
     * Kept as one instance so the same runnable can be posted after every expand or collapse.
     */
    private Runnable scrollRunnable;
    private Pattern ibanPattern;

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Returning false leaves the editor action unconsumed, so the field's default handling still
     * runs after the keyboard is hidden.
     */
    private boolean hideKeyboard(TextView v, int actionId, KeyEvent event){
        InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(getActivity().findViewById(android.R.id.content).getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        return false;
    }

    private void addTopSectionFragment(){
        // The tag lookup stops a second selector from being added if the view is created again
        // while the first child fragment still exists.
        if(getChildFragmentManager().findFragmentByTag("top_section_fragment")==null){
            AccountSelectorFragment fragment = new AccountSelectorFragment();
            Bundle arguments = new Bundle();
            fragment.setCallback(this);
            fragment.setItemListener(this);

            // With a preset source account the selector gets function_type 0 and that account's
            // number; without one it gets function_type 1 and no number.
            if(hasSourceAccount){
                arguments.putInt("account_or_loan", 0);
                arguments.putInt("function_type", 0);
                arguments.putSerializable("no", sourceAccount.getAccNo());
            }
            else{
                arguments.putInt("account_or_loan", 0);
                arguments.putInt("function_type", 1);
            }
            arguments.putString("tag", "top_section_fragment");

            fragment.setArguments(arguments);

            getChildFragmentManager()
                    .beginTransaction()
                    .add(R.id.top_section_layout, fragment,"top_section_fragment")
                    .commit();
        }
    }

    private void toggleExpandableLayout(){
        if(expandableLayout.isExpanded())
            expandableLayout.collapse();
        else
            expandableLayout.expand();
    }

    private void submitTransfer(){
        Fragment confirmTransfer;
        Bundle args;

        // Runs the focus-loss check first so destinationAccountNo reflects the current text, even
        // if the field never lost focus.
        validateDestinationAccount(false);
        if(validateInputs()){
            confirmTransfer = new TransferConfirmFragment();
            args = new Bundle();

            //source account info
            args.putString("source_account_no", sourceAccount.getAccNo());
            args.putBoolean("account_is_common", sourceAccount.isInCommon());
            args.putLong("debit", sourceAccount.getDebit());
            args.putString("destination_account_no", destinationAccountNo);
            args.putInt("TRANSFER_TYPE", 2);
            args.putString("source_account_owner_name", sourceOwnerName);

            //destination account info
            new ApiTasks.ShebaLookupTask(customer -> {
                // The callback can arrive after the fragment is detached; it returns early then,
                // because later steps need a context and the parent fragment.
                if (getContext() == null)
                    return;
                try {
                    destinationOwner = customer;
                    // A missing owner or name is turned into an exception so that it takes the
                    // same toast-and-return path as any other lookup failure.
                    if(destinationOwner == null || !destinationOwner.hasName())
                        throw new Exception("خطا در دریافت اطلاعات شبا");
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastMessages.showToast(getContext(),"خطا در دریافت اطلاعات شماره شبا",false);
                    return;
                }
                args.putString("destination_account_owner_name", destinationOwner.getFirstName());
                args.putString("destination_account_owner_family", destinationOwner.getLastName());
                args.putString("bank_title", destinationOwner.getBankTitle());

                //other
                args.putLong("transfer_amount", transferAmount);
                args.putString("source_comment", sourceCommentInput.getText().toString());
                args.putString("destination_comment", destCommentInput.getText().toString());
                args.putBoolean("save_contact", rememberCheckBox.isChecked());
                confirmTransfer.setArguments(args);
                // The confirmation replaces the parent's container and is added to the back stack,
                // so back returns to this form.
                getParentFragment().getChildFragmentManager()
                        .beginTransaction()
                        .addToBackStack(TransferConfirmFragment.TAG)
                        .replace(R.id.fragment_container, confirmTransfer)
                        .commit();
            }, destinationAccountNo).execute();

        }
    }

    /**
     * On focus loss it validates and stores the number. On focus gain with an empty field it only
     * opens the contact suggestions.
     */
    private void validateDestinationAccount(boolean hasFocus) {
        if(!hasFocus ){//check validations
            String accountNo = destinationInput.getText().toString().trim();
            String errorMessage = "";
            Matcher matcher;

            // Digits are converted to Latin before matching because the pattern only accepts 0-9.
            accountNo = ReceiptUtils.toLatinDigits(accountNo);
            matcher = ibanPattern.matcher(accountNo);
            this.destinationAccountNo = null;
            if(accountNo.trim().length() == 0){
                errorMessage = getString(R.string.error_null_des_account_no);
                messageHelper.showError(destinationInput);
            }
            else{
                // find() accepts the match anywhere in the text, so "x IR" followed by 24 digits
                // and then "y" still yields only the 26-character IR part.
                if(matcher.find()){
                    accountNo = matcher.group();
                    if(ReceiptUtils.isValidIban(accountNo)){
                        errorMessage = "";
                        destinationInput.setBackground(getResources().getDrawable(R.drawable.shape_rounded_rectangle_enabled));
                        this.destinationAccountNo = accountNo;
                    }
                    else{
                        errorMessage = getString(R.string.error_invalid_shebaNo);
                        messageHelper.showError(destinationInput);
                    }

                }
                else{
                    errorMessage = getString(R.string.error_invalid_shebaNo);
                    messageHelper.showError(destinationInput);
                }
            }
            // An empty message means the number passed, so no toast is shown. Each failure path
            // both toasts and marks the field.
            if(!errorMessage.isEmpty()){
                ToastMessages.showToast(getContext(),errorMessage,false);
            }
        }else if(destinationInput.getText().toString().trim().isEmpty()){
            destinationInput.showDropDown();

        }
    }

    private boolean validateInputs(){
        String errorMessage = null;

        // Only the number stored by validateDestinationAccount is checked here, not the raw text.
        if(destinationAccountNo != null && destinationAccountNo.trim().length() != 0){
            if(destinationAccountNo.length() < 12){
                errorMessage = getString(R.string.error_des_account_number_format);
            }
            else if(sourceAccount.getAccNo() != null && destinationAccountNo.substring(0,12).equals(sourceAccount.getAccNo().substring(0,12))){
                errorMessage = getString(R.string.error_source_des_equal);
            }
        }
        else{
            //empty destination account number
            errorMessage = getString(R.string.error_null_des_account_no);
        }
        if(errorMessage != null) {
            ToastMessages.showError(getContext(), errorMessage);
            messageHelper.showError(destinationInput);
            return false;
        }

        // A value that fails to parse takes the same error as a zero or negative amount.
        try {
            // Commas are stripped before parsing, so "1,250,000" becomes 1250000.
            transferAmount = Long.parseLong(amountInput.getText().toString().replace(",", ""));
            if(transferAmount <= 0){
                errorMessage = getString(R.string.error_transfer_amount);
            }
            else if(transferAmount > sourceAccount.getAmountForTake()){
                errorMessage = getString(R.string.error_not_enough_money);
            }
        }
        catch (NumberFormatException nex){
            errorMessage = getString(R.string.error_transfer_amount);
        }
        if(errorMessage != null) {
            Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
            messageHelper.showError(amountInput);
            return false;
        }

        return true;
    }

    /**
     * Flattens the session contacts into one JSON string per Sheba-type contact entry, with keys
     * Name, LastName, No and ID. A contact with two such entries yields two strings. Returns an
     * empty list when there are no contacts.
     */
    private ArrayList<String> buildContactsJson() throws JSONException {
        ArrayList<String> result = new ArrayList<>();

        if(AppSession.contacts==null)
            return result;
        if(AppSession.contacts.size() != 0){
            for (Contact contact:AppSession.contacts) {
                for (ContactInfo contactInfo: contact.getContactInfoList()) {
                    if(contactInfo.getType() == ContactInfo.ContactType.Sheba.ordinal()){
                        JSONObject object = new JSONObject()
                                .put("Name",contact.getName())
                                .put("LastName",contact.getLastName())
                                .put("No",contactInfo.getValue())
                                .put("ID",contactInfo.getId());
                        result.add(object.toString());
                    }
                }

            }
        }

        return result;
    }

    /**
     * Must run before initViews: the adapter needs context, and addTopSectionFragment reads
     * hasSourceAccount and sourceAccount.
     */
    private void initArguments(){
        if(getArguments() != null){
            sourceAccount  = (Account) getArguments().getSerializable("account");
            if(sourceAccount != null)
                hasSourceAccount = true;

            messageHelper = new AnimationHelper(getContext());
        }
        scrollRunnable = this::scrollToBottom;
        // Exactly "IR" plus 24 digits, which is 26 characters, the same length the text watcher
        // treats as complete.
        ibanPattern = Pattern.compile("IR[0-9]{24}");
        context = getContext();
    }

    private void initViews(View root){
        amountLabel = root.findViewById(R.id.lblAmountStr);
        maxAmountLabel = root.findViewById(R.id.lblMaxAmountInternal);
        moreButton = root.findViewById(R.id.btnMore);
        nextButton = root.findViewById(R.id.btnNext);
        destinationInput = root.findViewById(R.id.txtDesAccountNo);
        amountInput = root.findViewById(R.id.txtTransferAmount);
        sourceCommentInput = root.findViewById(R.id.txtSourceComment);
        destCommentInput = root.findViewById(R.id.txtDesComment);
        expandableLayout = root.findViewById(R.id.expandableLayout);
        scrollView      = root.findViewById(R.id.scroll_view);
        rememberCheckBox = root.findViewById(R.id.chk_remember);

        // Starts collapsed; moreButton toggles it later.
        expandableLayout.collapse();
        moreButton.setOnClickListener(this);
        destinationInput.setOnFocusChangeListener(this);
        destinationInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Forces the "IR" prefix: leading "I" and "R" are removed and "IR" is put back in
                // front, so "R123" and "123" both become "IR123". The cursor then moves to the
                // end.
                if(s==null||!s.toString().startsWith("IR")){
                    destinationInput.setText("IR" + s.toString().replaceFirst("^I?R?", ""));
                    Selection.setSelection(destinationInput.getText(), destinationInput.getText().length());
                }
                if(s.length()==1&&Character.isDigit(s.charAt(0))){
                    destinationInput.setText(String.format("IR%s", s.toString()));
                    destinationInput.setSelection(destinationInput.getText().length());
                    return;
                }
                // Red until the text reaches 26 characters, the full length the pattern needs.
                if (s.length() != 26)
                    destinationInput.setTextColor(Color.RED);
                else
                    destinationInput.setTextColor(Color.BLACK);
                // The save checkbox only shows while there is text to save.
                if(s.toString().equals(""))
                    rememberCheckBox.setVisibility(View.GONE);
                else
                    rememberCheckBox.setVisibility(View.VISIBLE);
            }
        });
        destinationInput.setOnFocusChangeListener(this);
        // Without a context no suggestion adapter is attached, and clicks do not toggle the
        // dropdown.
        if (context != null) {
            try {
                ContactSuggestionAdapter adapter = new ContactSuggestionAdapter(context, buildContactsJson(), this);
                destinationInput.setAdapter(adapter);
                destinationInput.setOnClickListener(this::toggleDropDown);
            } catch (JSONException e) {
                e.printStackTrace();
                ToastMessages.showToast(context, "خطا در بارگزاری لیست مخاطبین", false);
            }
        }

        rememberCheckBox.setOnCheckedChangeListener(this::updateRememberLabel);
        rememberCheckBox.setVisibility(View.GONE);

        // The watcher from ReceiptUtils reformats the amount and updates amountLabel as the user
        // types.
        amountInput.addTextChangedListener(ReceiptUtils.createAmountWatcher(amountInput, amountLabel));
        amountInput.setOnEditorActionListener(this::hideKeyboard);
        nextButton.setOnClickListener(this);
        destCommentInput.setOnFocusChangeListener(this);

        // The limit from the session payment limits is divided by ten before formatting, so
        // 5000000 is shown as 500000.
        if(AppSession.paymentLimits != null){
            maxAmountLabel.setText(AmountFormatter.formatAmount(String.valueOf(AppSession.paymentLimits.getMaxAmountShaparak()/10),true));
        }

        addTopSectionFragment();
    }

    private void toggleDropDown(View v) {
        if (destinationInput.isPopupShowing()) {
            destinationInput.dismissDropDown();
        } else {
            destinationInput.showDropDown();
        }
    }

    /**
     * Swaps the checkbox colour and wording so its look follows the checked state.
     */
    private void updateRememberLabel(CompoundButton buttonView, boolean isChecked) {
        if(isChecked) {
            rememberCheckBox.setTextColor(getResources().getColor(R.color.colorAccent));
            rememberCheckBox.setText("شماره شبا را ذخیره کن");
        } else      {
            rememberCheckBox.setTextColor(getResources().getColor(R.color.lcGray));
            rememberCheckBox.setText("شماره شبا را ذخیره میکنم");
        }
    }

    @Override
    public void onOwnersChanged(String tag, List ownerNames) {
        // Joins the owners' first names with ", ", so two owners give "A, B". A null or empty list
        // leaves the previous value.
        if(ownerNames != null && ownerNames.size() > 0){
            StringBuilder names = new StringBuilder(64);
            for (int i=0;i<ownerNames.size();i++) {
                names.append(((CustomerInfo) ownerNames.get(i)).getFirstName());
                if(i != ownerNames.size()-1)
                    names.append(", ");
            }
            sourceOwnerName = names.toString();
        }
    }

    @Override
    public void onItemPicked(String tag, int position, Object item) {
        // Replaces the source used by validateInputs and submitTransfer. The item is assumed to be
        // an Account.
        this.sourceAccount = (Account) item;
    }

    @Override
    public void onItemChosen(String tag, Object item) {

    }

    @Override
    public void onTransactionDone(String balance) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnMore:
                toggleExpandableLayout();
                // The scroll is posted 150 ms later so the toggle can take effect before scrolling
                // to the bottom.
                new Handler().postDelayed(scrollRunnable, 150);
                break;
            case R.id.btnNext:
                submitTransfer();
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initArguments();
        View view = inflater.inflate(R.layout.fragment_account_transfer_online, container, false);
        initViews(view);

        return view;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()){
            case R.id.txtDesAccountNo:
                // Leaving or entering the destination field also runs the comment copy below.
                validateDestinationAccount(hasFocus);
                // falls through to copy the source comment as well
            case R.id.txtDesComment:
                // An empty destination comment is filled from the source comment and selected, so
                // typing replaces it at once.
                if(destCommentInput.getText().toString().trim().length() == 0){
                    destCommentInput.setText(sourceCommentInput.getText());
                    destCommentInput.selectAll();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onSuggestionSelected(String contactNo,int pos) {
        // Passing false sets the text without filtering the suggestions again. The prefix watcher
        // still runs on the new text.
        destinationInput.setText(contactNo, false);
        destinationInput.dismissDropDown();
    }

    @Override
    public void onSuggestionDeleted(long id,int pos) {
    }

    private void scrollToBottom() {
        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
    }
}
