/*
 * Shows a list of help page fragments in a swipeable pager with a page indicator. The caller hands
 * the fragments in through setPages. onCreateView inflates the layout and finds the pager and
 * indicator, and onStart then builds the adapter from the stored list and links the indicator to
 * the pager.
 */
package app.transfer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.eshqabad.mobilebank.R;
import com.selrovan.PageIndicatorView;

import java.util.List;

import app.pager.FragmentListPagerAdapter;

public class HelpContainerFragment extends Fragment {

    public final static String TAG = HelpContainerFragment.class.getSimpleName();

    private ViewPager viewPager;
    private PageIndicatorView pagerIndicator;
    private List<Fragment> pages;

    private void readArguments(){
        getArguments();
    }

    private void bindViews(View view){
        viewPager = view.findViewById(R.id.view_pager);
        pagerIndicator = view.findViewById(R.id.pager_indicator);
    }

    private void setupPager(){
        // With no pages set, or an empty list, the pager is left without an adapter and the
        // indicator is never linked.
        if (pages != null && pages.size() > 0){
            FragmentListPagerAdapter adapter =
                    new FragmentListPagerAdapter(getChildFragmentManager(), pages);
            viewPager.setAdapter(adapter);

            pagerIndicator.setViewPager(viewPager);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        readArguments();
        View rootView = inflater.inflate(R.layout.fragment_help_container, container, false);
        bindViews(rootView);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // This runs on every onStart, so a new adapter is built each time the fragment starts
        // again.
        setupPager();
    }

    /**
     * Stores the caller's list reference. It is read only in onStart, so it must be set before
     * then.
     */
    public void setPages(List<Fragment> pages) {
        this.pages = pages;
    }
}
