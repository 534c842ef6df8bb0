/*
 * Collects the details for paying a loan installment and passes them to LoanInsPaySummaryFragment.
 * initArguments reads the starting loan number, installment amount, account and open type, and
 * initViews then builds the form and adds two AccountSelectorFragment children whose setup depends
 * on the open type. Choices made in those children arrive through onItemChosen and onItemPicked
 * and overwrite the account and loan fields. Pressing next runs validateInput and, only if it
 * passes, puts the summary in the parent's fragment_container on the back stack. initArguments
 * must run before initViews, because the views read loanInsAmount and openType.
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
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.eshqabad.mobilebank.R;
import com.github.aakira.expandablelayout.ExpandableRelativeLayout;

import app.account.ui.AccountSelectorFragment;
import app.client.AnimationHelper;
import app.common.ReceiptUtils;
import app.model.Account;
import app.model.LoanInfo;

import java.util.List;

public class LoanInsPayGetInfoFragment extends Fragment implements View.OnClickListener, AccountSelectorFragment.ItemListener, AccountSelectorFragment.Callback {
    public final static String TAG = LoanInsPayGetInfoFragment.class.getSimpleName();
    /**
     * Tag of the child selector given the function_type 2 setup, whose remember checkbox
     * submitTransfer reads. It is set only for openType 0 (top) or for a value other than 0 and 1
     * (bottom), so it stays null for openType 1.
     */
    private String sectionTag;
    /**
     * Read from "open_type" and 0 when absent. It decides how addSectionFragments sets up the two
     * selectors.
     */
    private int openType;
    private AnimationHelper animationHelper;

    /**
     * True only when a non-null loan_no came in the arguments. While true, validateInput skips
     * both loan checks, and onItemChosen never changes it.
     */
    private boolean loanNoValid;
    private String loanNo;
    private String loanOwner;
    /**
     * Installment amount written into amountEdit at start. Choosing a loan replaces it, and it
     * goes to the summary as loan_ins_amount.
     */
    private long loanInsAmount;
    /**
     * Written only by validateInput from the amount field and sent to the summary as
     * transfer_amount.
     */
    private long transferAmount;
    private Account account;
    private LoanInfo loanInfo;

    private TextView loanNoLabel;
    private EditText amountEdit;
    private TextView amountLabel;
    private EditText commentEdit;
    private Button moreButton;
    private Button nextButton;
    private ExpandableRelativeLayout expandableLayout;
    private ScrollView scrollView;
    private FrameLayout topSectionLayout;
    private FrameLayout bottomSectionLayout;

    /**
     * One shared runnable, posted on each More press to scroll the form to its end.
     */
    private Runnable scrollRunnable;


    /**
     * Missing numeric arguments read as 0 and missing objects as null. The runnable is created
     * here, so it exists before any click.
     */
    private void initArguments() {
        animationHelper = new AnimationHelper(getContext());

        Bundle arguments = getArguments();
        loanNoValid = false;
        if (arguments != null) {
            loanNo = getArguments().getString("loan_no");
            loanInsAmount = getArguments().getLong("loan_ins_amount");
            loanNoValid = loanNo != null;
            account = (Account) getArguments().getSerializable("account");
            openType = arguments.getInt("open_type", 0);
        }
        scrollRunnable = () -> scrollToBottom();
    }


    /**
     * Finds the form views, wires the listeners, fills in the starting amount and adds the child
     * selectors.
     */
    private void initViews(View view) {
        loanNoLabel = view.findViewById(R.id.lblLoanNo);
        amountLabel = view.findViewById(R.id.lblAmountStr);
        amountEdit = view.findViewById(R.id.txtTransferAmount);
        commentEdit = view.findViewById(R.id.txtComment);
        moreButton = view.findViewById(R.id.btnMore);
        nextButton = view.findViewById(R.id.btnNext);
        expandableLayout = view.findViewById(R.id.expandableLayout);
        scrollView = view.findViewById(R.id.scroll_view);
        topSectionLayout = view.findViewById(R.id.top_section_layout);
        bottomSectionLayout = view.findViewById(R.id.bottom_section_layout);

        // The watcher is attached before setText, so the starting amount also passes through it.
        // For example, a loanInsAmount of 1500000 is written as "1500000" and the watcher sees
        // that change.
        amountEdit.addTextChangedListener(ReceiptUtils.createAmountWatcher(amountEdit, amountLabel));
        amountEdit.setText(String.valueOf(loanInsAmount));

        // hideKeyboard returns false, so the editor's own action handling still runs after the
        // keyboard is hidden.
        amountEdit.setOnEditorActionListener((textView, actionId, event) -> hideKeyboard(textView, actionId, event));

        expandableLayout.collapse();

        moreButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        addSectionFragments();
    }

    /**
     * Hides the soft keyboard using the window token of the activity's content view, whatever the
     * action id. It needs the fragment to be attached, because it calls getContext and
     * getActivity.
     */
    private boolean hideKeyboard(TextView view, int actionId, KeyEvent event) {
        InputMethodManager in = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        in.hideSoftInputFromWindow(getActivity().findViewById(android.R.id.content).getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        return false;
    }

    /**
     * Each selector is added only when no child with its tag exists yet. This keeps the child
     * manager from holding two fragments under the same tag.
     */
    private void addSectionFragments() {
        // Add the Top and Bottom account selector fragment
        if (getChildFragmentManager().findFragmentByTag("top_section_fragment") == null) {
            AccountSelectorFragment accountSelectorFragment = new AccountSelectorFragment();
            Bundle fragmentArguments = new Bundle();
            accountSelectorFragment.setCallback(this);
            // The top selector's role: openType 0 gives it the function_type 2 setup and makes it
            // sectionTag. openType 1 fixes it to the passed loanNo. Any other value fixes it to
            // the passed account's number, which needs account to be non-null.
            if (openType == 0) {
                fragmentArguments.putInt("account_or_loan", 1);
                fragmentArguments.putInt("type", 1);
                fragmentArguments.putInt("function_type", 2);
                sectionTag = "top_section_fragment";
            } else if (openType == 1) {
                fragmentArguments.putInt("account_or_loan", 1);
                fragmentArguments.putInt("function_type", 0);
                fragmentArguments.putSerializable("no", loanNo);
            } else {
                fragmentArguments.putInt("account_or_loan", 0);
                fragmentArguments.putInt("function_type", 0);
                fragmentArguments.putSerializable("no", account.getAccNo());
            }
            accountSelectorFragment.setArguments(fragmentArguments);
            accountSelectorFragment.setItemListener(this);
            getChildFragmentManager().beginTransaction().add(
                    R.id.top_section_layout, accountSelectorFragment, "top_section_fragment").commit();
        }
        if (getChildFragmentManager().findFragmentByTag("bottom_section_fragment") == null) {
            AccountSelectorFragment accountSelectorFragment = new AccountSelectorFragment();
            Bundle fragmentArguments = new Bundle();
            accountSelectorFragment.setCallback(this);
            // The bottom selector mirrors the top: for openType 0 or 1 it gets account_or_loan 0
            // with function_type 1. Otherwise it takes the function_type 2 setup and becomes
            // sectionTag.
            if (openType == 0 || openType == 1) {
                fragmentArguments.putInt("account_or_loan", 0);
                fragmentArguments.putInt("function_type", 1);
            } else {
                fragmentArguments.putInt("account_or_loan", 1);
                fragmentArguments.putInt("type", 1);
                fragmentArguments.putInt("function_type", 2);
                sectionTag = "bottom_section_fragment";
            }
            accountSelectorFragment.setArguments(fragmentArguments);
            accountSelectorFragment.setItemListener(this);
            getChildFragmentManager().beginTransaction().add(
                    R.id.bottom_section_layout, accountSelectorFragment, "bottom_section_fragment").commit();
        }
    }



    private void toggleExpandableLayout() {
        // toggle expandable layout
        if (expandableLayout.isExpanded())
            expandableLayout.collapse();
        else
            expandableLayout.expand();
    }

    /**
     * Stops at the first failed check. save_contact is added only when a child with sectionTag
     * exists, so otherwise the summary reads its default of false. The parent fragment's manager
     * hosts the summary, and the back stack entry lets back return to this form.
     */
    private void submitTransfer() {
        if (!validateInput())
            return;
        AccountSelectorFragment sectionSelectorFragment = (AccountSelectorFragment) getChildFragmentManager().findFragmentByTag(sectionTag);
        LoanInsPaySummaryFragment loanInsPaySummaryFragment = new LoanInsPaySummaryFragment();
        Bundle args = new Bundle();
        // Needs account to be non-null. validateInput has already dereferenced it on the way here.
        args.putBoolean("account_is_common", account.isInCommon());
        args.putString("source_account_no", account.getAccNo());
        args.putLong("debit", account.getDebit());
        args.putString("loan_no", loanNo);
        args.putLong("loan_ins_amount", loanInsAmount);
        args.putString("comment", commentEdit.getText().toString());
        args.putLong("transfer_amount", transferAmount);
        args.putString("loan_owner", loanOwner);
        if (sectionSelectorFragment != null) {
            args.putBoolean("save_contact", sectionSelectorFragment.isRememberChecked());
        }
        loanInsPaySummaryFragment.setArguments(args);
        getParentFragment().getChildFragmentManager()
                .beginTransaction().replace(R.id.fragment_container, loanInsPaySummaryFragment)
                .addToBackStack(LoanInsPaySummaryFragment.TAG)
                .commit();
    }

    /**
     * Checks the loan, then the account, then the amount, and shows a toast for the first failure.
     * Only amount failures also animate amountEdit. The loan checks run only while loanNoValid is
     * false.
     */
    private boolean validateInput() {
        String alertMessage = null;
        if (!loanNoValid) {
            // loanNo is null when no loan has been chosen yet, or after onItemChosen(null) cleared
            // it.
            if (loanNo == null) {
                alertMessage = getString(R.string.error_wrong_loan_no_format);
            } else if (loanInfo.getAdjustDate()!= null) {
                alertMessage = getString(R.string.error_adjusted_loan);
            }
            if (alertMessage != null) {
                Toast.makeText(getContext(), alertMessage, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        if (account.getAccNo() == null) {
            alertMessage = getString(R.string.error_null_des_account_no);
        }
        if (alertMessage != null) {
            Toast.makeText(getContext(), alertMessage, Toast.LENGTH_SHORT).show();
            return false;
        }
        try {
            // Commas are removed before parsing, so "1,250,000" becomes 1250000. Blank text, other
            // characters or a value past the long range throws NumberFormatException. The amount
            // must be greater than 0 and no more than account.getAmountForTake().
            transferAmount = Long.parseLong(amountEdit.getText().toString().replace(",", ""));
            if (transferAmount <= 0) {
                alertMessage = getString(R.string.error_transfer_amount);
            } else if (transferAmount > account.getAmountForTake()) {
                alertMessage = getString(R.string.error_not_enough_money);
            }
        }
        catch (NumberFormatException ex) {
            alertMessage = getString(R.string.error_number_format);
        }
        if (alertMessage != null) {
            Toast.makeText(getContext(), alertMessage, Toast.LENGTH_SHORT).show();
            animationHelper.showError(amountEdit);
            return false;
        }
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs first because initViews uses loanInsAmount, openType and animationHelper.
        initArguments();
        View rootView = inflater.inflate(R.layout.fragment_loan_ins_pay_get_info, container, false);
        initViews(rootView);

        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnMore:
                toggleExpandableLayout();
                // The scroll runs 150 ms after the toggle rather than at once, so it happens after
                // the expand or collapse has started.
                new Handler().postDelayed(scrollRunnable, 150);
                break;
            case R.id.btnNext:
                submitTransfer();
                break;
        }
    }


    private void scrollToBottom() {
        scrollView.fullScroll(View.FOCUS_DOWN);
    }

    /**
     * Selector callback. It writes the given amount into the field, which also goes through the
     * amount watcher.
     */
    @Override
    public void onTransactionDone(String resultAmount) {
        amountEdit.setText(resultAmount);
    }



    /**
     * Owner list changes from the selectors are ignored.
     */
    @Override
    public void onOwnersChanged(String sectionTag, List items) {

    }

    /**
     * An Account item replaces the source account. A LoanInfo item replaces the loan fields but
     * does not refill amountEdit. A null item clears the loan state and sets the amount field to
     * 0, so a later submit fails the loan check unless loanNoValid is true.
     */
    @Override
    public void onItemChosen(String sectionTag, Object item) {
        if (item != null) {
            if (item instanceof Account) {
                account = (Account) item;
            } else if (item instanceof LoanInfo) {
                loanInfo = (LoanInfo) item;
                loanNo = loanInfo.getLoanNo();
                loanInsAmount = loanInfo.getInsAmount();
                loanOwner = loanInfo.getOwner();
                if (loanInfo.getLoanNo() == null) {
                    // The loan fields above are assigned even when the chosen loan has no number;
                    // only the hard-coded toast is shown.
                    Toast.makeText(getContext(), "شماره وام مورد نظر در سیستم یافت نشد", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            loanInfo = null;
            loanNo = null;
            loanInsAmount = 0;
            loanOwner = "";
            amountEdit.setText(String.valueOf(0));
        }
    }

    /**
     * The cast has no type check, so any item passed here must be an Account or a
     * ClassCastException is thrown.
     */
    @Override
    public void onItemPicked(String sectionTag, int adapterType, Object item)
    {
        account = (Account) item;
    }
}
