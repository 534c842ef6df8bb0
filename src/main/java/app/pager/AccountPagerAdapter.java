/*
 * Holds two pages for one account, built by init in a list that getItem indexes directly. getCount
 * stays zero until init has run.
 */
package app.pager;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

import app.model.Account;
import app.transfer.AccountBalanceFragment;
import app.transfer.AccountDetailPage1Fragment;

/** The account screen's pages: its balance, then its numbers (shared from the second page). */
public class AccountPagerAdapter extends FragmentStatePagerAdapter {

    private final Account account;
    private final List<Fragment> pages = new ArrayList<>(2);

    public AccountPagerAdapter(FragmentManager fm, Account account) {
        super(fm);
        this.account = account;
    }

    public void init() {
        // Both pages share this one Bundle instance, which holds the account under "account".
        Bundle args = new Bundle();
        args.putSerializable("account", account);
        // Clearing first lets init run again without doubling the pages.
        pages.clear();
        pages.add(new AccountBalanceFragment());
        pages.add(new AccountDetailPage1Fragment());
        for (Fragment page : pages)
            page.setArguments(args);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the pager rebuild every page after notifyDataSetChanged,
        // so a repeated init replaces the old fragments.
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {
        return pages.get(position);
    }
}
