/*
 * Builds a fresh fragment for each of two fixed positions, each with its own arguments Bundle.
 */
package app.pager;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.model.Account;
import app.transfer.AccountDetailPage1Fragment;
import app.transfer.AccountDetailPage2Fragment;

/** An account's details: its information, then its owners and takers. */
public class DetailPagerAdapter extends FragmentStatePagerAdapter {

    private final Account account;

    public DetailPagerAdapter(FragmentManager fm, Account account) {
        super(fm);
        this.account = account;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public Fragment getItem(int position) {
        Bundle args = new Bundle();
        Fragment f;
        // Position 0 gets the whole account as a Serializable under "account", while any other
        // position gets only the account number string under "account_no".
        if (position == 0) {
            f = new AccountDetailPage1Fragment();
            args.putSerializable("account", account);
        } else {
            f = new AccountDetailPage2Fragment();
            args.putString("account_no", account.getAccNo());
        }
        f.setArguments(args);
        return f;
    }
}
