/*
 * Shows a swipeable series of five feature pages, each a FeatureFragment built from a raw resource
 * and three strings, with a page indicator tied to the pager. onCreate builds the fragment list
 * before the pager, since the adapter is given that list. Selecting a page tells its fragment it
 * is shown, and the dismiss button closes the screen.
 */
package com.valdelix.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.common.ReceiptUtils;
import app.pager.FragmentListPagerAdapter;
import app.transfer.FeatureFragment;

import com.eshqabad.mobilebank.R;
import com.selrovan.PageIndicatorView;

import java.util.ArrayList;
import java.util.List;

public class NewFeaturesActivity extends AppCompatActivity
        implements
            View.OnClickListener,
            ViewPager.OnPageChangeListener {

    /**
     * Simple name of this class.
     */
    public static final String CLASS_TAG = NewFeaturesActivity.class.getSimpleName();

    /**
     * The list of fragments for greeting the user.
     */
    private List<Fragment> featureFragments;

    /**
     * Packs the values into the fragment's argument bundle under the keys gif_id, main_title,
     * title and message, which the fragment reads from its arguments.
     */
    private FeatureFragment createFeatureFragment(int gifId, String mainTitle, String title, String message) {
        FeatureFragment fragment = new FeatureFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("gif_id", gifId);
        bundle.putString("main_title", mainTitle);
        bundle.putString("title", title);
        bundle.putString("message", message);
        fragment.setArguments(bundle);
        return fragment;
    }
    
    /**
     * Initializes fragments for Welcome screen.
     */
    private void initFeatures() {
        // Five pages in display order; the list index is the pager position that onPageSelected
        // uses.
        featureFragments = new ArrayList<>(5);

        // getIdentifier looks the raw resource up by name and returns 0 if none exists, and that 0
        // is passed on as gif_id.
        featureFragments.add(createFeatureFragment(
                getResources().getIdentifier("lamp", "raw", getPackageName()),
                getString(R.string.frag_1_main_title),
                getString(R.string.frag_1_title),
                getString(R.string.frag_1_message)));

        featureFragments.add(createFeatureFragment(
                getResources().getIdentifier("feature_transfer", "raw", getPackageName()),
                getString(R.string.frag_2_main_title),
                getString(R.string.frag_2_title),
                getString(R.string.frag_2_message)));

        featureFragments.add(createFeatureFragment(
                getResources().getIdentifier("feature_new_face", "raw", getPackageName()),
                getString(R.string.frag_3_main_title),
                getString(R.string.frag_3_title),
                getString(R.string.frag_3_message)));

        featureFragments.add(createFeatureFragment(
                getResources().getIdentifier("feature_wifi", "raw", getPackageName()),
                getString(R.string.frag_4_main_title),
                getString(R.string.frag_4_title),
                getString(R.string.frag_4_message)));

        featureFragments.add(createFeatureFragment(
                getResources().getIdentifier("feature_technology", "raw", getPackageName()),
                getString(R.string.frag_5_main_title),
                getString(R.string.frag_5_title),
                getString(R.string.frag_5_message)));
    }
    
    /**
     * Initializes the pager.
     */
    private void initPager() {

        ViewPager pager = findViewById(R.id.viewPager);
        PageIndicatorView indicator = findViewById(R.id.pager_indicator);
        Button dismissButton = findViewById(R.id.btnDismiss);

        // The adapter serves pages straight from featureFragments, so that list must be filled
        // before this call.
        pager.setAdapter(new FragmentListPagerAdapter(getSupportFragmentManager(), featureFragments));
        pager.setOnPageChangeListener(this);
        indicator.setViewPager(pager);

        dismissButton.setOnClickListener(this);
    }
    
    /* (non-Javadoc)
     * @see ViewPager.OnPageChangeListener
     */
    @Override
    public void onPageScrollStateChanged(int state) {
        // Do nothing
    }
    
    /* (non-Javadoc)
     * @see ViewPager.OnPageChangeListener
     */
    @Override
    public void onPageSelected(int position) {
        // The cast holds because initFeatures adds only FeatureFragment instances. ViewPager
        // reports only changes of page, so the first page shown at start gets no onPageShown call
        // from here.
        FeatureFragment currentFragment = (FeatureFragment) featureFragments.get(position);
        currentFragment.onPageShown();
    }
    
    /* (non-Javadoc)
     * @see ViewPager.OnPageChangeListener onPageScrolled()
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Do nothing
    }
    
    /* (non-Javadoc)
     * @see Activity onCreate()
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_features);

        initFeatures();
        initPager();
    }
    
    /* (non-Javadoc)
     * @see Activity onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
        ReceiptUtils.noOp(this);
    }
    
    /* (non-Javadoc)
     * @see View.OnClickListener onClick()
     */
    @Override
    public void onClick(View v) {
        // Only the dismiss button registers this listener, and any click ends the screen.
        finish();
    }
    
}
