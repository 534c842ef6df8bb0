/*
 * Gives a ViewPager two pages for one loan: page 0 is a LoanInfoFragment and page 1 a
 * LoanInfoDetailFragment. Both receive the loan as a Serializable under the key "loan". The state
 * adapter saves and restores each page's fragment state.
 */
package app.pager;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.model.LoanInfo;

import app.transfer.LoanInfoDetailFragment;
import app.transfer.LoanInfoFragment;

public class LoanDetailsPagerAdapter extends FragmentStatePagerAdapter {
	
	private LoanInfo loan;
	private final int pageCount = 2;

	public LoanDetailsPagerAdapter(FragmentManager fm, LoanInfo loan) {
		super(fm);
		this.loan = loan;
	}
	
	@Override
	public int getCount() {
		return pageCount;
	}
	
	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes notifyDataSetChanged recreate every page instead of keeping the
		// existing fragments.
		return POSITION_NONE;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment f = null;
		Bundle args = new Bundle();
		// A fresh Bundle per call, so the two fragments never share one arguments object.
		args.putSerializable("loan", loan);
		switch (position) {
		case 0:
			f = new LoanInfoFragment();
			f.setArguments(args);
			break;
		case 1:
			f = new LoanInfoDetailFragment();
			f.setArguments(args);
			break; 
		}
		// Positions other than 0 or 1 fall through the switch and yield null.
		return f;
	}
	
}
