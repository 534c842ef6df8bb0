/*
 * Builds the form for a transfer from one account to another. Two child AccountSelectorFragments,
 * tagged "top_section_fragment" for the source and "bottom_section_fragment" for the destination,
 * report choices and owners back through callbacks. These callbacks fill selectedAccount,
 * destinationAccountNo and the owner name fields. The Next button validates those fields and the
 * typed amount, then replaces the parent's container with TransferConfirmFragment and passes
 * everything as arguments. onCreateView must run setupArguments before bindViews, because the
 * choice of sections and their arguments depends on isInterBranch, hasAccount and selectedAccount.
 * When the form is not inter-branch, or no account was preselected, a schedule task loads the
 * client's accounts, and onDetach cancels it.
 */
package app.transfer;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.eshqabad.mobilebank.R;
import com.github.aakira.expandablelayout.ExpandableRelativeLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.account.ui.AccountSelectorFragment;
import app.client.AnimationHelper;
import app.client.ApiTasks;
import app.client.Logger;
import app.client.ToastMessages;
import app.common.AmountFormatter;
import app.common.AppSession;
import app.common.Pair;
import app.common.ReceiptUtils;
import app.model.Account;
import app.model.ApiResult;
import app.model.CustomerInfo;

public class TransferBranchFragment extends Fragment implements View.OnClickListener, View.OnFocusChangeListener
        , ApiTasks.ScheduleListener, Serializable, AccountSelectorFragment.Callback, AccountSelectorFragment.ItemListener {

    public static final String TAG = TransferBranchFragment.class.getSimpleName();

    private EditText transferAmountInput, destinationCommentInput, sourceCommentInput;
    private TextView amountStrLabel, maxAmountLabel;
    private Button moreButton, nextButton;
    private Account selectedAccount;
    private ExpandableRelativeLayout expandableLayout;
    private ScrollView scrollView;
    /**
     * Written by validateInputs while it parses the amount field. submitTransfer reads it only
     * after validation passes.
     */
    private long transferAmount;
    /**
     * hasAccount is true only when the arguments carried a non-null "account". isInterBranch picks
     * which set of sections is added.
     */
    private boolean hasAccount, isInterBranch;
    /**
     * Holds null when no destination is chosen, the literal "loading" while the destination
     * section is still fetching, and otherwise the chosen account number.
     */
    private String destinationAccountNo;
    /**
     * Posted 150 ms after btnMore toggles the expandable layout, so the scroll to the bottom runs
     * after the layout change starts.
     */
    private Runnable toggleRunnable;
    /**
     * Built in onScheduleLoaded from the loaded accounts as (account number, debit) pairs. The
     * first entry of each list is tagged "selected".
     */
    private List<Pair<String, Long>> sourceItems, destinationItems;

    private AnimationHelper inputHelper;
    /**
     * Created only in setupArguments. onDetach passes it to ApiTasks.cancelTask.
     */
    private ApiTasks.ScheduleTask accountInfoLoadTask;
    /**
     * Both owner names are filled by onOwnersChanged and forwarded to the confirm screen.
     */
    private String sourceOwnerName;
    private String destinationOwnerName;

    /**
     * hasAccount is reset on every call, so a recreated view does not keep an earlier value. The
     * load task starts unless this is an inter-branch transfer with a preselected account.
     */
    private void setupArguments(){
        Bundle args = getArguments();
        hasAccount = false;
        if (args != null) {
            selectedAccount = (Account) getArguments().getSerializable("account");
            if (selectedAccount != null) {
                hasAccount = true;
            }
            isInterBranch = getArguments().getBoolean("is_inter_branch");

            inputHelper = new AnimationHelper(getContext());
            if (!isInterBranch || !hasAccount) {
                accountInfoLoadTask = new ApiTasks.ScheduleTask(
                        this, AppSession.getClientId());
                accountInfoLoadTask.execute();
            }
        }
        toggleRunnable = () -> scrollToBottom();
    }

    /**
     * Wires the views and listeners, then adds the child sections chosen by isInterBranch.
     */
    private void bindViews(View view){
        amountStrLabel = view.findViewById(R.id.lblAmountStr);
        maxAmountLabel = view.findViewById(R.id.lblMaxAmountInternal);
        moreButton = view.findViewById(R.id.btnMore);
        nextButton = view.findViewById(R.id.btnNext);
        transferAmountInput = view.findViewById(R.id.txtTransferAmount);
        destinationCommentInput = view.findViewById(R.id.txtDesComment);
        sourceCommentInput = view.findViewById(R.id.txtSourceComment);
        expandableLayout = view.findViewById(R.id.expandableLayout);
        scrollView = view.findViewById(R.id.scroll_view);

        // The optional comment area starts collapsed. btnMore toggles it.
        expandableLayout.collapse();

        moreButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        transferAmountInput.addTextChangedListener(ReceiptUtils.createAmountWatcher(transferAmountInput, amountStrLabel));
        transferAmountInput.setOnEditorActionListener((v, actionId, event) -> hideKeyboard(v, actionId, event));

        // The limit label is set only after payment limits have loaded. The value is divided by 10
        // before formatting.
        if (AppSession.paymentLimits != null) {
            maxAmountLabel.setText(AmountFormatter.formatAmount(String.valueOf(AppSession.paymentLimits.getMaxAmountInternal() / 10), true));
        }

        // Focusing the destination comment can prefill it from the source comment; see
        // onFocusChange.
        destinationCommentInput.setOnFocusChangeListener(this);

        // setup sections
        if (!isInterBranch)
            addSections();
        else
            addInterBranchSections();
    }

    /**
     * Hides the soft keyboard from the activity's content window. Returning false leaves the
     * editor action unconsumed, so default handling still runs.
     */
    private boolean hideKeyboard(TextView v, int actionId, KeyEvent event) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getActivity().findViewById(android.R.id.content).getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        return false;
    }

    /**
     * Adds the same source section as addSections. The only difference is the destination section,
     * which gets function_type 2 instead of 1. Each section is added only if no fragment with its
     * tag exists yet, which prevents duplicates when the view is recreated. The tag is also passed
     * under "tag" so callbacks can tell the sections apart.
     */
    private void addInterBranchSections() {
        // add top section
        if (getChildFragmentManager().findFragmentByTag("top_section_fragment") == null) {
            AccountSelectorFragment topSection = new AccountSelectorFragment();
            Bundle topSectionArgs = new Bundle();
            topSection.setCallback(this);
            topSection.setItemListener(this);
            // With a preselected account, the source section gets function_type 0 plus that
            // account number under "no". Otherwise it gets function_type 1.
            if (hasAccount) {
                topSectionArgs.putInt("account_or_loan", 0);
                topSectionArgs.putInt("function_type", 0);
                topSectionArgs.putSerializable("no", selectedAccount.getAccNo());
            } else {
                topSectionArgs.putInt("account_or_loan", 0);
                topSectionArgs.putInt("function_type", 1);
            }
            topSectionArgs.putString("tag", "top_section_fragment");
            topSection.setArguments(topSectionArgs);
            getChildFragmentManager().beginTransaction()
                    .add(R.id.top_section_layout, topSection, "top_section_fragment").commit();
        }

        // add bottom section
        if (getChildFragmentManager().findFragmentByTag("bottom_section_fragment") == null) {
            AccountSelectorFragment bottomSection = new AccountSelectorFragment();
            Bundle bottomSectionArgs = new Bundle();
            bottomSection.setCallback(this);
            bottomSectionArgs.putInt("account_or_loan", 0);
            bottomSectionArgs.putInt("type", 1);
            bottomSectionArgs.putInt("function_type", 2);
            bottomSectionArgs.putString("tag", "bottom_section_fragment");
            bottomSection.setArguments(bottomSectionArgs);
            bottomSection.setItemListener(this);
            getChildFragmentManager().beginTransaction()
                    .add(R.id.bottom_section_layout, bottomSection, "bottom_section_fragment").commit();
        }
    }

    /**
     * Adds the source and destination selectors for a transfer that is not inter-branch. Both
     * sections use the same tag guard and "tag" argument as addInterBranchSections.
     */
    private void addSections() {
        // add top section
        if (getChildFragmentManager().findFragmentByTag("top_section_fragment") == null) {
            AccountSelectorFragment topSection = new AccountSelectorFragment();
            Bundle topSectionArgs = new Bundle();
            topSection.setCallback(this);
            topSection.setItemListener(this);
            if (hasAccount) {
                topSectionArgs.putInt("account_or_loan", 0);
                topSectionArgs.putInt("function_type", 0);
                topSectionArgs.putSerializable("no", selectedAccount.getAccNo());
            } else {
                topSectionArgs.putInt("account_or_loan", 0);
                topSectionArgs.putInt("function_type", 1);
            }
            topSectionArgs.putString("tag", "top_section_fragment");
            topSection.setArguments(topSectionArgs);
            getChildFragmentManager().beginTransaction()
                    .add(R.id.top_section_layout, topSection, "top_section_fragment").commit();
        }

        // add bottom section
        if (getChildFragmentManager().findFragmentByTag("bottom_section_fragment") == null) {
            AccountSelectorFragment bottomSection = new AccountSelectorFragment();
            Bundle bottomSectionArgs = new Bundle();
            bottomSection.setCallback(this);
            bottomSectionArgs.putInt("account_or_loan", 0);
            bottomSectionArgs.putInt("type", 1);
            bottomSectionArgs.putInt("function_type", 1);
            bottomSectionArgs.putString("tag", "bottom_section_fragment");
            bottomSection.setArguments(bottomSectionArgs);
            bottomSection.setItemListener(this);
            getChildFragmentManager().beginTransaction()
                    .add(R.id.bottom_section_layout, bottomSection, "bottom_section_fragment").commit();
        }
    }

    private void toggleExpandable() {
        if (expandableLayout.isExpanded()) {
            expandableLayout.collapse();
        } else {
            expandableLayout.expand();
        }
    }

    /**
     * The destination section is looked up by tag so its remember checkbox can be read.
     * "save_contact" is put in the arguments only when the box is checked, so the confirm screen
     * sees no key otherwise. The confirm screen replaces the parent's container and is added to
     * the back stack, so Back returns to this form.
     */
    private void submitTransfer() {
        Fragment fragment = new TransferConfirmFragment();
        AccountSelectorFragment bottomSectionFragment =
                (AccountSelectorFragment) getChildFragmentManager().findFragmentByTag("bottom_section_fragment");

        transferAmountInput.requestFocus();
        if (validateInputs()) {
            Bundle args = new Bundle();
            args.putBoolean("account_is_common", selectedAccount.isInCommon());
            args.putString("source_account_no", selectedAccount.getAccNo());
            args.putLong("debit", selectedAccount.getDebit());
            args.putString("destination_account_no", destinationAccountNo);
            args.putString("destination_account_owner_name", destinationOwnerName);
            args.putString("source_account_owner_name", sourceOwnerName);
            args.putString("source_comment", sourceCommentInput.getText().toString());
            args.putString("destination_comment", destinationCommentInput.getText().toString());
            args.putLong("transfer_amount", transferAmount);
            if (bottomSectionFragment.isRememberChecked())
                args.putBoolean("save_contact", true);
            fragment.setArguments(args);
            getParentFragment().getChildFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, fragment)
                    .addToBackStack(TransferConfirmFragment.TAG)
                    .commit();
        }
    }

    /**
     * Runs two phases. First it checks the destination, showing a toast and returning false for a
     * missing destination, one still loading, or one equal to the source. Then it parses the
     * amount after stripping commas, for example "1,250,000" becomes 1250000. Zero, a negative
     * number or non-numeric text gives the amount error. An amount above the source account's
     * getAmountForTake gives the not-enough-money error and highlights the field.
     */
    private boolean validateInputs() {
        try {
            if (destinationAccountNo == null) {
                throw new IllegalArgumentException("شماره حساب مقصد در صندوق یافت نشد.");
            }

            // "loading" is the placeholder set by onItemChosen while the destination section is
            // still fetching, so the transfer waits.
            if (getContext() != null && destinationAccountNo.equals("loading")) {
                ToastMessages.showError(getContext(), "...در حال دریافت اطلاعات حساب");
                return false;
            }

            if (destinationAccountNo.equals(selectedAccount.getAccNo())) {
                throw new IllegalArgumentException(getString(R.string.error_source_des_equal));
            }
        } catch (IllegalArgumentException ex) {
            if (getContext() != null)
                ToastMessages.showToast(getContext(), ex.getMessage(), false);
            return false;
        }

        String error = null;
        try {
            transferAmount = Long.parseLong(transferAmountInput.getText().toString()
                    .replace(",", ""));
            if (transferAmount <= 0) {
                error = getString(R.string.error_transfer_amount);
            } else if (transferAmount > selectedAccount.getAmountForTake()) {
                error = getString(R.string.error_not_enough_money);
            }
        } catch (NumberFormatException ex) {
            error = getString(R.string.error_transfer_amount);
        }

        if (getContext() != null && error != null) {
            Toast.makeText(getContext(), error, Toast.LENGTH_SHORT).show();
            inputHelper.showError(transferAmountInput);
            return false;
        }

        return true;
    }

    /**
     * Joins the first names of all owners with ", ". For the destination, the name is captured
     * right after the first append, so it keeps only the first owner. With owners A, B and C, the
     * source gets "A, B, C" and the destination gets "A". A null or empty list leaves both names
     * unchanged.
     */
    @Override
    public void onOwnersChanged(String tag, List resultOwners) {
        // join owner names; the destination keeps only the first owner
        if (resultOwners != null && resultOwners.size() > 0) {
            StringBuilder sb = new StringBuilder(64);
            for (int i=0 ; i < resultOwners.size(); i++) {
                CustomerInfo o = (CustomerInfo) resultOwners.get(i);
                sb.append(o.getFirstName());
                if (i == 0 && tag.equals("bottom_section_fragment"))
                    destinationOwnerName = sb.toString();
                if (i != resultOwners.size() - 1)
                    sb.append(", ");
            }
            if (tag.equals("top_section_fragment"))
                sourceOwnerName = sb.toString();
        }
    }

    /**
     * A "loading" item from either section marks the destination as loading. Otherwise the source
     * section sets selectedAccount, and the destination section sets the account number, or null
     * when the item is null.
     */
    @Override
    public void onItemChosen(String tag, Object item) {
        Logger.warnWithTag(TAG, " onInfoLoaded");
        if (item != null && item.equals("loading")){
            destinationAccountNo = "loading";
        } else {
            if (tag.equals("top_section_fragment"))
                selectedAccount = (Account) item;
            else if (tag.equals("bottom_section_fragment")) {
                destinationAccountNo = item == null ? null : ((Account) item).getAccNo();
            }
        }
    }

    /**
     * Any tag other than the source tag is treated as the destination section.
     */
    @Override
    public void onItemPicked(String tag, int pos, Object item) {
        if (tag.equals("top_section_fragment")) {
            selectedAccount = (Account) item;
        } else {
            // bottom section
            destinationAccountNo = ((Account) item).getAccNo();
        }
    }

    @Override
    public void onTransactionDone(String balance) {

    }

    /**
     * Builds the lists only while the fragment is still added and the call succeeded. Any other
     * case shows the server response if a context is available.
     */
    @Override
    public void onScheduleLoaded(ApiResult result, List<Account> schedules) {
        if (isAdded() && result.isSuccess()) {
            destinationItems = new ArrayList<>(schedules.size());
            sourceItems = new ArrayList<>(schedules.size());

            for (Account s : schedules) {
                Pair<String, Long> item = new Pair<>(s.getAccNo(), s.getDebit());
                destinationItems.add(item);
                sourceItems.add(item.clone());
            }

            if (!schedules.isEmpty()) {
                sourceItems.get(0).setTag("selected");
                destinationItems.get(0).setTag("selected");
            }
        } else {
            if (getContext() != null)
                ToastMessages.showResponse(getContext(), result);
        }
    }

    /**
     * After toggling, the scroll is delayed 150 ms through toggleRunnable.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnMore: {
                toggleExpandable();
                new Handler().postDelayed(toggleRunnable, 150);
                break;
            }

            case R.id.btnNext:
                submitTransfer();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setupArguments();
        View rootView = inflater.inflate(R.layout.fragment_account_transfer_branch, container, false);
        bindViews(rootView);
        return rootView;
    }

    /**
     * Cancels the account load so its result is not delivered after detach. onScheduleLoaded also
     * checks isAdded.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        ApiTasks.cancelTask(accountInfoLoadTask);
    }

    /**
     * Runs on both focus gain and focus loss. A destination comment that is blank after trimming
     * gets the source comment copied in, and the text is selected so typing replaces it.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v.getId() == R.id.txtDesComment) {
            if (destinationCommentInput.getText().toString().trim().length() == 0) {
                // copy source comment text
                destinationCommentInput.setText(sourceCommentInput.getText());
                destinationCommentInput.selectAll();
            }
        }
    }

    private void scrollToBottom() {
        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
    }
}
