/*
 * Lets the user pick or type a bank account or loan number, looks it up through ApiTasks, and
 * reports the result to a host through Callback and ItemListener. onCreateView runs readArguments,
 * which reads the mode flags and may start a first lookup; bindViews then wires the inflated
 * layout into one of three modes: showing a given item, a spinner filled from a list loaded for
 * the session's client, or a text field with contact suggestions and dash formatting. The task
 * listener methods store each returned Account or LoanInfo in shared fields, refresh the views
 * through refreshDisplay and forward the item. For loans, plus and minus buttons change an
 * installment count and ask the server for the total, rolling the count back when that request
 * fails. The tasks held in fields are cancelled in onDetach.
 */
package app.account.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.valdelix.models.Contact;
import com.valdelix.models.ContactInfo;
import com.eshqabad.mobilebank.R;

import app.client.AnimationHelper;
import app.client.ApiTasks;
import app.client.ToastMessages;

import app.common.AppSession;
import app.common.ReceiptUtils;

import app.model.Account;
import app.model.ApiResult;
import app.model.CustomerInfo;
import app.model.InstallmentSummary;
import app.model.LoanInfo;
import app.model.NamedValue;

import app.pager.AccountSpinnerAdapter;
import app.pager.LoanSpinnerAdapter;
import app.pager.ContactSuggestionAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is the listener for every ApiTasks request it starts, so each on...Loaded method
 * below runs as the reply to a task created in this class.
 */
public class AccountSelectorFragment extends Fragment
        implements ApiTasks.ScheduleListener, AdapterView.OnItemSelectedListener,
        ApiTasks.LoanInfoListener, ApiTasks.LoanDetailListener,
        ApiTasks.LoanInstallmentListener, View.OnFocusChangeListener, ApiTasks.LoanAccountsListener,
        ApiTasks.LoanListListener, ContactSuggestionAdapter.SuggestionListener {

    public static final String TAG = AccountSelectorFragment.class.getSimpleName();
    /**
     * Direction flag from the "type" argument: 0 picks the ic_from icon and title prefix and, in
     * selectAccount, the amount available for take; any other value picks ic_to and the debit.
     */
    private int type;
    private ApiTasks.ScheduleTask accountListTask;
    private ApiTasks.LoanListTask loanListTask;
    private ApiTasks.LoanInfoTask accountTask;
    /**
     * Number being looked up; starts as the "no" argument and is overwritten by validateNumber
     * with the part of the typed text that matches numberPattern.
     */
    private String number;
    private Account account;
    private Spinner typeSpinner;
    private TextView titleLabel;
    private TextView secondTitleLabel;
    private TextView accountNoLabel;
    private TextView subtitleLabel;
    private TextView debitLabel;
    private AutoCompleteTextView numberInput;
    private LinearLayout loanInsLayout;
    private LinearLayout remainInfoLayout;
    private ImageButton decButton;
    private ImageButton incButton;
    private TextView instCountLabel;
    private CheckBox rememberCheck;
    private NamedValue formatter;
    /**
     * Direction of the last plus or minus click, read by onLoanInstallmentLoaded to undo that
     * click when the server rejects the new count.
     */
    private boolean increasing = false;
    private LoanInfo loan;
    private ApiTasks.LoanDetailTask loanTask;
    /**
     * Installments to pay, kept between 1 and the loan's unpaid installments by the button
     * handlers, and reset to 1 whenever a new loan reply arrives or the typed number stops being
     * valid.
     */
    private int instalmentCount = 1;
    /**
     * 0 works with accounts, 1 with loans; chooses the lookup task, the spinner adapter, the
     * labels and which ContactInfo type feeds the suggestions.
     */
    private int accountOrLoan;

    /**
     * Held as a raw type, so onItemChosen is called with an Account, a LoanInfo, null or the
     * String "loading", and the host has to tell these apart.
     */
    private Callback callback;
    private ItemListener itemListener;
    private List<Account> accounts;
    private List<LoanInfo> loans;
    /**
     * Mode from the "function_type" argument: 0 shows a given item in the display layout, 1 picks
     * from a spinner, 2 takes a typed number.
     */
    private int functionType;
    /**
     * Passed back with every callback so a host holding several of these fragments can tell them
     * apart; it also switches the subtitle text in bindViews.
     */
    private String tag;
    private AnimationHelper animationHelper;
    private Pattern numberPattern;
    private String typeLabel;
    private ApiTasks.LoanAccountsTask ownersTask;
    private Context context;
    /**
     * Set from the installment summary's group-loan flag on each successful installment query.
     */
    private boolean hasMore;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setItemListener(ItemListener itemListener) {
        this.itemListener = itemListener;
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Reply to the account list task started in readArguments; only a successful result replaces
     * the list, and a failure shows nothing.
     */
    @Override
    public void onScheduleLoaded(ApiResult result, List<Account> accounts) {
        if (result.isSuccess()) {
            this.accounts = accounts;
            // Gives the account whose number equals the number field the note "selected" and
            // clears the note on the others, so the spinner adapter can mark the preselected one;
            // with a null number no item matches.
            ReceiptUtils.forEachSafely(accounts, item -> {
                if (item.getAccNo().equals(number))
                    item.setNote("selected");
                else
                    item.setNote(null);

            });

            // getContext() is null once the fragment is detached, and the adapter needs a context.
            if (getContext() != null)
                typeSpinner.setAdapter(new AccountSpinnerAdapter(getContext(), this.accounts));

        }
    }

    /**
     * Reply to the loan list task; loans that report an adjust date are dropped so the spinner
     * offers only the others, and a failed request shows the server response as a toast.
     */
    @Override
    public void onLoansLoaded(ApiResult result, List<LoanInfo> loans) {

        if (result.isSuccess()) {

            // A new list sized for the case where nothing is filtered out, so the task's own list
            // is not changed.
            this.loans = new ArrayList<>(loans.size());
            ReceiptUtils.forEachSafely(loans, item -> {

                if (!item.hasAdjustDate())
                    this.loans.add(item);

            });

            // Marking runs on the filtered list, so a preselected loan that was dropped leaves no
            // item marked.
            ReceiptUtils.forEachSafely(this.loans, item -> {
                if (item.getLoanNo().equals(number))
                    item.setNote("selected");
                else
                    item.setNote(null);

            });

            if (getContext() != null)
                typeSpinner.setAdapter(new LoanSpinnerAdapter(getContext(), this.loans));
        } else if (getContext() != null)
            ToastMessages.showResponse(getContext(), result);
    }

    /**
     * Reply to an owners lookup. First names are joined with ", " (owners A and B give "A, B") and
     * shown only in typed mode 2, while an empty list puts a fixed caption in the subtitle in any
     * mode. The host receives the raw list on each success, empty or not.
     */
    @Override
    public void onLoanAccountsLoaded(ApiResult result, List<CustomerInfo> customers, boolean finished) {
        if (result.isSuccess()) {
            if (customers.size() > 0) {

                StringBuilder str = new StringBuilder();
                for (int i = 0; i < customers.size(); i++) {
                    str.append(customers.get(i).getFirstName());
                    if (i != customers.size() - 1)
                        str.append(", ");
                }

                if (functionType == 2)
                    subtitleLabel.setText(str);
            } else
                subtitleLabel.setText("شماره حساب");

            if (callback != null)
                callback.onOwnersChanged(tag, customers);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Must run before inflating, because functionType picks the layout and bindViews reads the
        // mode fields.
        readArguments();

        View view;

        // Mode 0 uses the display layout with remainInfoLayout and the installment controls; modes
        // 1 and 2 share the selector layout.
        if (functionType == 0)
            view = inflater.inflate(R.layout.uc_loan_acc_display_layout, container, false);
        else
            view = inflater.inflate(R.layout.uc_loan_acc_selector, container, false);

        bindViews(view);

        return view;

    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Cancels each task held in a field through ApiTasks.cancelTask; installment tasks are
        // created as locals and are not among them.
        ApiTasks.cancelTask(accountTask);
        ApiTasks.cancelTask(loanTask);
        ApiTasks.cancelTask(accountListTask);
        ApiTasks.cancelTask(loanListTask);
        ApiTasks.cancelTask(ownersTask);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        // An empty field opens the full suggestion list as soon as it gains focus.
        if (hasFocus && numberInput.getText().toString().isEmpty()) {
            numberInput.showDropDown();
        }

        // Leaving the field acts like pressing Done: a valid number starts the lookups, an invalid
        // one shows the error raised by validateNumber.
        if (!hasFocus) {

            if (validateNumber()) {

                // For an account both the details and the owners are requested; their replies
                // arrive separately in onLoanInfoLoaded and onLoanAccountsLoaded.
                if (accountOrLoan == 0) {
                    this.accountTask = new ApiTasks.LoanInfoTask(this, number);
                    this.accountTask.execute();

                    ownersTask = new ApiTasks.LoanAccountsTask(this, number, true);
                    ownersTask.execute();

                } else {

                    this.loanTask = new ApiTasks.LoanDetailTask(this, number);
                    this.loanTask.execute();

                }

            }

        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // The position indexes whichever list the spinner adapter was built from, accounts or
        // loans.
        if (accountOrLoan == 0) {
            selectAccount(i);
        } else {
            selectLoan(i);
        }
    }

    /**
     * Reply to a loan lookup. The loan field is replaced even on failure, and the installment
     * count returns to 1 before anything is shown.
     */
    @Override
    public void onLoanDetailLoaded(ApiResult result, LoanInfo loanInfo) {

        this.loan = loanInfo;
        instalmentCount = 1;

        if (result.isSuccess()) {

            // On success the views are filled, the host gets the loan, and a query for one
            // installment is started whose reply reaches onLoanInstallmentLoaded.
            refreshDisplay();
            if (callback != null) {
                callback.onItemChosen(tag, loanInfo);
            }
            ApiTasks.LoanInstallmentTask installmentTask = new ApiTasks.LoanInstallmentTask(this, loanInfo.getLoanNo(), instalmentCount);
            installmentTask.execute();

        } else {
            // The server message is used as a format string with the type label as its argument,
            // so a %s in the message is replaced by that word.
            String msg = String.format(result.getMessage(), typeLabel);
            if (animationHelper != null)
                animationHelper.showError(numberInput);

            if (getContext() != null)
                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();

            // On failure the host is handed the account field, not the loan.
            if (callback != null) {
                callback.onItemChosen(tag, account);
            }
        }

    }

    /**
     * Called by the suggestion adapter with the stored number; anything not in card format is
     * reformatted by Account.formatAccNo before it is shown.
     */
    @Override
    public void onSuggestionSelected(String contactNo, int id) {

        if (!ReceiptUtils.isValidCardFormat(contactNo))
            contactNo = Account.formatAccNo(contactNo);

        // The false argument tells AutoCompleteTextView not to filter on this text; the text
        // watcher still runs and, for a complete loan number, starts a lookup.
        numberInput.setText(contactNo, false);
        numberInput.dismissDropDown();
    }

    @Override
    public void onSuggestionDeleted(long id, int itemIndex) {

    }

    /**
     * Spinner handler for accounts: moves the "selected" note to the chosen item, shows its amount
     * (available for take when type is 0, debit otherwise), tells the item listener and fetches
     * that account's owners.
     */
    private void selectAccount(int position) {
        ReceiptUtils.forEachSafely(accounts, item -> {
            item.setNote(null);

        });
        accounts.get(position).setNote("selected");
        subtitleLabel.setText(ReceiptUtils.formatRial(
                type == 0 ? accounts.get(position).getAmountForTake() : accounts.get(position).getDebit(), true));

        if (itemListener != null) {
            itemListener.onItemPicked(tag, position, accounts.get(position));
        }

        ownersTask = new ApiTasks.LoanAccountsTask(this, accounts.get(position).getAccNo(), true);
        ownersTask.execute();
    }

    /**
     * Reply to an installment query. On success the host gets the total as a string. On failure
     * the change from the last plus or minus click is undone: from 2, a plus click asks for 3, and
     * a rejection brings the count back to 2.
     */
    @Override
    public void onLoanInstallmentLoaded(ApiResult result, InstallmentSummary summary) {

        if (result.isSuccess()) {
            callback.onTransactionDone(String.valueOf(summary.getTotalAmount()));
            hasMore = summary.isGroupLoan();
        } else {
            ToastMessages.showToast(getContext(), result.getMessage(), false);
            if (increasing)
                instalmentCount--;
            else
                instalmentCount++;
        }

        // Rewritten in both branches so the label shows the count kept after any rollback.
        instCountLabel.setText(String.valueOf(instalmentCount));

    }

    /**
     * Reply to an account lookup; the account field is replaced even on failure, and the host is
     * handed the new value in both branches.
     */
    @Override
    public void onLoanInfoLoaded(ApiResult result, Account acc) {

        this.account = acc;

        if (result.isSuccess()) {

            refreshDisplay();
            if (callback != null) {
                callback.onItemChosen(tag, acc);
            }
        } else {
            // Same message formatting as the loan failure path, here with the account label.
            String msg = String.format(result.getMessage(), typeLabel);
            if (animationHelper != null)
                animationHelper.showError(numberInput);

            if (getContext() != null)
                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();

            if (callback != null) {
                callback.onItemChosen(tag, acc);
            }

        }

    }

    /**
     * Returns false when the inflated layout has no remember check box.
     */
    public boolean isRememberChecked() {
        return rememberCheck != null && rememberCheck.isChecked();
    }

    /**
     * Builds the suggestion data: one JSON string per stored contact number whose type equals
     * accountOrLoan, so account mode offers type 0 entries and loan mode type 1. A name equal to
     * the text "null" becomes an empty string; the first name is trimmed, while a real last name
     * is passed untrimmed. An empty contact list gives an empty result.
     */
    private ArrayList<String> buildContactJson() throws JSONException {
        ArrayList<String> temp = new ArrayList<>();

        if (AppSession.contacts.size() != 0) {
            for (Contact item : AppSession.contacts) {

                for (ContactInfo inf : item.getContactInfoList())
                    if (inf.getType() == accountOrLoan)
                        temp.add(new JSONObject()
                                .put("Name", (!"null".equals(item.getName().trim()) ? item.getName().trim() : ""))
                                .put("LastName", (!"null".equals(item.getLastName().trim()) ? item.getLastName() : ""))
                                .put("No", inf.getValue())
                                .put("ID", inf.getId())
                                .toString()
                        );
            }
        }


        return temp;
    }

    private void readArguments() {

        // Without arguments the fields keep their zero defaults, so functionType is 0 here, not
        // the argument default 1, and number and tag stay null.
        Bundle args = getArguments();
        if (args != null) {

            type = args.getInt("type", 0);

            accountOrLoan = args.getInt("account_or_loan", 0);
            number = args.getString("no");
            functionType = args.getInt("function_type", 1);
            tag = args.getString("tag");

            // The "object" argument carries an already known item; its class must match
            // accountOrLoan, Account for 0 and LoanInfo for 1, or the cast throws.
            if (args.getSerializable("object") != null) {
                if (accountOrLoan == 0) {
                    account = (Account) args.getSerializable("object");
                } else {
                    loan = (LoanInfo) args.getSerializable("object");
                }
            }

        }

        // The two list tasks are prepared only while a client session exists, using its client id.
        if (AppSession.getClient() != null) {
            accountListTask = new ApiTasks.ScheduleTask(this, AppSession.getClient().getClientId());
            loanListTask = new ApiTasks.LoanListTask(this, AppSession.getClient().getClientId());
        }

        // These lookups use the argument number and are started only in display mode; the other
        // modes create new tasks when the user picks or types.
        accountTask = new ApiTasks.LoanInfoTask(this, number);
        loanTask = new ApiTasks.LoanDetailTask(this, number);

        // Mode 1 loads the spinner list, mode 0 fetches the item only when none came in the
        // arguments, and mode 2 prepares the error animation used by validateNumber.
        if (functionType == 1) {
            if (accountOrLoan == 0)
                accountListTask.execute();
            else
                loanListTask.execute();

        } else if (functionType == 0) {
            if (account == null && accountOrLoan == 0)
                accountTask.execute();
            else if (loan == null && accountOrLoan == 1)
                loanTask.execute();
        } else if (functionType == 2) {
            animationHelper = new AnimationHelper(getContext());
        }

        typeLabel = accountOrLoan == 0 ? "حساب" : "وام";
        // One digit, two, nine and one, joined by dashes, such as 1-23-456789012-3, which is
        // sixteen characters; the length 16 check in the text watcher relies on this.
        numberPattern = Pattern.compile("[0-9]{1}[-][0-9]{2}[-][0-9]{9}[-][0-9]{1}");

        context = getContext();
        formatter = new NamedValue();
    }

    /**
     * Looks up views in whichever layout was inflated, so a view the layout lacks stays null; the
     * rest of the setup is split by mode.
     */
    private void bindViews(View view)  {

        typeSpinner = view.findViewById(R.id.spinner);
        titleLabel = view.findViewById(R.id.lbl_title);

        accountNoLabel = view.findViewById(R.id.lbl_account_no);
        secondTitleLabel = view.findViewById(R.id.lbl_second_field_title);

        numberInput = view.findViewById(R.id.txt_no);

        rememberCheck = view.findViewById(R.id.chk_remember);

        remainInfoLayout = view.findViewById(R.id.reaminInfoLayout);

        // The display layout keeps its subtitle and debit labels inside remainInfoLayout, the
        // subtitle sharing the id of the second field title; the selector layout keeps them at the
        // top level.
        if (remainInfoLayout != null) {
            subtitleLabel = remainInfoLayout.findViewById(R.id.lbl_second_field_title);
            debitLabel = remainInfoLayout.findViewById(R.id.lbl_account_debit);
        } else {
            subtitleLabel = view.findViewById(R.id.lbl_subtitle);
            debitLabel = view.findViewById(R.id.lbl_account_debit);
        }

        loanInsLayout = view.findViewById(R.id.loanInsCountLayout);

        // Installment controls exist only in layouts that contain loanInsLayout.
        if (loanInsLayout != null) {

            incButton = loanInsLayout.findViewById(R.id.btnCountIns);
            decButton = loanInsLayout.findViewById(R.id.btnDecIns);
            instCountLabel = loanInsLayout.findViewById(R.id.lbl_inst_count);

            incButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Plus is capped at the unpaid installments: with 12 in total and 9 paid the
                    // count can reach 3. The count changes first and the server then prices it,
                    // with increasing recording which way to undo it.
                    if (loan != null && instalmentCount < loan.getInsCount() - loan.getInsPayCount()) {

                        instalmentCount++;
                        increasing = true;

                        ApiTasks.LoanInstallmentTask installmentTask = new ApiTasks.LoanInstallmentTask(AccountSelectorFragment.this, loan.getLoanNo(), instalmentCount);
                        installmentTask.execute();
                    }
                }
            });

            decButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Minus stops at 1 and records its direction for a possible rollback.
                    if (loan != null && instalmentCount > 1) {

                        instalmentCount--;
                        increasing = false;

                        ApiTasks.LoanInstallmentTask installmentTask = new ApiTasks.LoanInstallmentTask(AccountSelectorFragment.this, loan.getLoanNo(), instalmentCount);
                        installmentTask.execute();
                    }
                }
            });

        }

        if (functionType == 0) {
            setupAccountMode();
        } else {
            setupInputMode();
        }

        // With the "bottom_section_fragment" tag in account spinner mode, a total-debit caption
        // replaces the default subtitle.
        if ("bottom_section_fragment".equals(tag) && functionType == 1 && accountOrLoan == 0)
            subtitleLabel.setText(R.string.total_debit);

    }

    /**
     * Display mode: the account branch sets a title and icon from type, the loan branch sets a
     * loan caption and hides remainInfoLayout, and then the known values are filled in.
     */
    private void setupAccountMode() {

        if (accountOrLoan == 0) {

            titleLabel.setText(String.format("%s %s",
                    type == 0 ? "از" : "به", "حساب"));
            titleLabel.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    getResources().getDrawable(type == 0 ? R.drawable.ic_from : R.drawable.ic_to),
                    null
            );

        } else {
            titleLabel.setText(getString(R.string.loan_info));
            titleLabel.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    getResources().getDrawable(R.drawable.svg_info),
                    null
            );
            secondTitleLabel.setText(R.string.loan_ins_amount);
            remainInfoLayout.setVisibility(View.GONE);

        }

        // Values come from the "object" argument if one was given; otherwise the lookups started
        // in readArguments fill them when they reply.
        refreshDisplay();

    }

    /**
     * Shared setup for spinner mode 1 and typed mode 2. Mode 1 hides the text field and reacts to
     * spinner picks; mode 2 hides the spinner and reacts to focus, Done and text changes.
     */
    private void setupInputMode() {
        titleLabel.setText(String.format("%s %s",
                type == 0 ? "از" : "به", typeLabel));
        titleLabel.setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                getResources().getDrawable(type == 0 ? R.drawable.ic_from : R.drawable.ic_to),
                null
        );

        if (functionType == 1) {
            typeSpinner.setOnItemSelectedListener(this);
            numberInput.setVisibility(View.GONE);
        } else {
            typeSpinner.setVisibility(View.GONE);

            if (accountOrLoan == 1) {
                numberInput.setHint(R.string.enter_loan_no);
                numberInput.setCompoundDrawablesWithIntrinsicBounds(
                        null,
                        null,
                        getResources().getDrawable(R.drawable.ic_loan_number_box),
                        null
                );

                subtitleLabel.setText(getString(R.string.loan_ins_amount));
                numberInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
            }

            if (functionType == 2 && accountOrLoan == 0) {
                subtitleLabel.setText(getString(R.string.account_owners));
            }

            numberInput.setOnFocusChangeListener(this);


        }

        // The adapter needs the context cached in readArguments; a JSON error while building the
        // data leaves the field without suggestions and shows a toast.
        if (context != null) {
            try {
                ContactSuggestionAdapter contactSuggestionAdapter = new ContactSuggestionAdapter(context, buildContactJson(), this);
                numberInput.setAdapter(contactSuggestionAdapter);

                // Tapping the field opens or closes the suggestion list.
                numberInput.setOnClickListener(this::toggleDropDown);

            } catch (JSONException e) {
                e.printStackTrace();
                ToastMessages.showToast(context, "خطا در بارگزاری لیست مخاطبین", false);
            }
        }

        numberInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // The remember check box is visible only while the field holds text.
                if (editable != null && !editable.toString().equals(""))
                    rememberCheck.setVisibility(View.VISIBLE);
                else
                    rememberCheck.setVisibility(View.GONE);

                // keep the dashes of the X-XX-XXXXXXXXX-X number format in place while typing
                if (editable.length() > 0 && (editable.length() == 2 || editable.length() == 5 || editable.length() == 15) && '-' == editable.charAt(editable.length() - 1)) {
                    // Backspacing 1-23-4 leaves 1-23-, five characters ending in a dash, which is
                    // cut back to 1-23 so the dash does not need its own delete.
                    editable.delete(editable.length() - 1, editable.length());
                }

                // Inserts a dash before the digit just typed when the text reaches 2, 5 or 15
                // characters with at most two dashes: typing 1 then 2 gives 1-2, and 1-23 plus 4
                // gives 1-23-4. Changing the editable here runs this watcher again on the new
                // text.
                if (editable.length() > 0 && (editable.length() == 2 || editable.length() == 5 || editable.length() == 15) && Character.isDigit(editable.charAt(editable.length() - 1)) && TextUtils.split(editable.toString(), String.valueOf('-')).length <= 3) {
                    editable.insert(editable.length() - 1, String.valueOf('-'));
                }


                // In loan mode only a 16-character text is checked, so shorter input raises no
                // error toast; a valid number starts the loan lookup, and any other text clears
                // the loan, resets the count and hands the host null.
                if (accountOrLoan == 1) {
                    if (editable.length() == 16 && validateNumber()) {
                        loanTask = new ApiTasks.LoanDetailTask(AccountSelectorFragment.this, number);
                        loanTask.execute();
                    } else {
                        instalmentCount = 1;
                        instCountLabel.setText(String.valueOf(instalmentCount));
                        loan = null;
                        refreshDisplay();
                        callback.onItemChosen(tag, loan);
                    }
                }

                // Runs after the loan branch on each change, so the host sees "loading" and no
                // owners until a lookup reply replaces them.
                if (callback != null) {
                    callback.onItemChosen(tag, "loading");
                    callback.onOwnersChanged(tag, null);
                }

                // Puts the caption back in the subtitle, clearing owner names or an amount shown
                // for the previous number.
                subtitleLabel.setText(accountOrLoan == 0 ? getString(R.string.account_owners) : getString(R.string.loan_ins_amount));

            }
        });


        // Done validates and starts the same lookups as losing focus; an invalid number also
        // clears the loan state as the text watcher does. Returning false leaves the event to the
        // default handling.
        numberInput.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {

                if (validateNumber()) {
                    if (accountOrLoan == 0) {
                        accountTask = new ApiTasks.LoanInfoTask(this, number);
                        accountTask.execute();

                        ownersTask = new ApiTasks.LoanAccountsTask(this, number, true);
                        ownersTask.execute();
                    } else {
                        loanTask = new ApiTasks.LoanDetailTask(this, number);
                        loanTask.execute();
                    }
                } else {
                    instalmentCount = 1;
                    instCountLabel.setText(String.valueOf(instalmentCount));
                    loan = null;
                    refreshDisplay();
                    callback.onItemChosen(tag, loan);
                }

            }
            return false;
        });

        // The caption and color follow the checked state.
        rememberCheck.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b) {
                rememberCheck.setTextColor(getResources().getColor(R.color.colorAccent));
                rememberCheck.setText("شماره را ذخیره میکنم");
            } else {
                rememberCheck.setTextColor(getResources().getColor(R.color.lcGray));
                rememberCheck.setText("شماره را ذخیره کن");
            }
        });

        // Hidden until the user types, matching the text watcher rule.
        rememberCheck.setVisibility(View.GONE);

    }

    private void toggleDropDown(View v) {
        if (numberInput.isPopupShowing()) {
            numberInput.dismissDropDown();
        } else {
            numberInput.showDropDown();
        }
    }

    /**
     * Spinner handler for loans: moves the "selected" note, shows the installment amount and tells
     * the item listener; unlike accounts, no owners lookup is started.
     */
    private void selectLoan(int i) {

        ReceiptUtils.forEachSafely(loans, item -> {
            item.setNote(null);
        });

        loans.get(i).setNote("selected");
        subtitleLabel.setText(ReceiptUtils.formatRial(
                loans.get(i).getInsAmount(), true));
        if (itemListener != null) {
            itemListener.onItemPicked(tag, i, loans.get(i));
        }

    }

    /**
     * Copies the current account or loan into the views of the active mode. A null titleLabel
     * means the views are not bound yet, and nothing is done.
     */
    private void refreshDisplay() {

        if (titleLabel == null)
            return;

        if (functionType == 0) {

            // In display mode an account also refreshes its owners, using the number field rather
            // than the account's own number.
            if (accountOrLoan == 0 && account != null) {
                accountNoLabel.setText(account.getFormattedAccNo());
                debitLabel.setText(ReceiptUtils.formatRial(account.getAmountForTake(), true));

                ownersTask = new ApiTasks.LoanAccountsTask(this, number, true);
                ownersTask.execute();
            } else if (loan != null) {

                accountNoLabel.setText(loan.getFormattedLoanNo());
                debitLabel.setText(ReceiptUtils.formatRial(loan.getInsAmount(), true));

                secondTitleLabel.setText(getString(R.string.loan_ins_amount));

                loanInsLayout.setVisibility(View.VISIBLE);
                incButton.setVisibility(View.VISIBLE);
                decButton.setVisibility(View.VISIBLE);
            } else {
                incButton.setVisibility(View.INVISIBLE);
                decButton.setVisibility(View.INVISIBLE);
            }
        } else if (functionType == 1) {
            // Spinner mode reads the field matching accountOrLoan, so that field must already be
            // set when this runs.
            subtitleLabel.setText(ReceiptUtils.formatRial(accountOrLoan == 0 ? account.getAmountForTake() : loan.getInsAmount(), true));
        } else if (functionType == 2 && accountOrLoan == 1) {

            // Typed loan mode shows the owner in the subtitle and reveals the installment controls
            // only while a loan is loaded.
            if (loan != null) {
                subtitleLabel.setText(loan.getOwner());

                loanInsLayout.setVisibility(View.VISIBLE);
                incButton.setVisibility(View.VISIBLE);
                decButton.setVisibility(View.VISIBLE);
            } else {

                loanInsLayout.setVisibility(View.GONE);
                incButton.setVisibility(View.GONE);
                decButton.setVisibility(View.GONE);

            }


        }

    }

    /**
     * Display mode skips the check. Otherwise the text, after ReceiptUtils.toLatinDigits, must
     * contain a match of numberPattern somewhere (find, not a full match), and that match is taken
     * into number. Blank text and text without a match each give an error toast and the error
     * animation.
     */
    private boolean validateNumber() {

        if (functionType == 0)
            return true;

        String input = ReceiptUtils.toLatinDigits(numberInput.getText().toString());
        Matcher matcher = numberPattern.matcher(input);
        String error = null;

        if (input.trim().length() == 0)
            error = String.format("شماره %s نمی تواند خالی باشد",
                    typeLabel);
        else if (matcher.find()) {
            number = ReceiptUtils.extractByPattern(input, numberPattern);
        } else {
            error = String.format("شماره %s اشتباه است",
                    typeLabel);
        }

        if (error != null) {
            // animationHelper is created only in mode 2, where the text field is shown.
            animationHelper.showError(numberInput);
            if (getContext() != null)
                Toast.makeText(getContext(), error, Toast.LENGTH_SHORT).show();

            return false;
        } else {
            // A valid number restores the field's normal background.
            numberInput.setBackground(getResources().getDrawable(R.drawable.rounded_edittext_states));
            return true;
        }

    }

    /**
     * Host callback: onItemChosen carries the chosen or looked-up item, onOwnersChanged the owners
     * list or null while a new number is typed, onTransactionDone the installment total as a
     * string.
     */
    public interface Callback<T> {

        void onItemChosen(String tag, T item);

        void onOwnersChanged(String tag, List<CustomerInfo> customers);

        void onTransactionDone(String balance);
    }

    /**
     * Told of spinner picks with the position in the spinner list and the picked Account or
     * LoanInfo.
     */
    public interface ItemListener {
        void onItemPicked(String tag, int index, Object item);
    }

}
