/*
 * Hosts the transaction history screen: a title bar with a back arrow above a ViewPager of three
 * fragment tabs. The tabs are linked to a CustomTabLayout and titled from the completed, pending
 * and other string resources. ViewPagerAdapter creates TransactionCompleted, TransactionFuture or
 * TransactionOthers for positions 0, 1 and 2. The back arrow finishes the activity.
 */
package com.pritario.app.anytable;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pritario.app.external.CustomTabLayout;
import com.pritario.app.external.FontCache;

public class TransactionHistory extends BaseActivity implements View.OnClickListener {
    ImageView back;
    TextView title;
    ViewPagerAdapter adapter;
    ViewPager viewPager;
    CustomTabLayout slideTab;
    /**
     * Page count given to the adapter. It must match the three titles and the three positions
     * handled in getItem.
     */
    int noOfTabs = 3;
    RelativeLayout bannerLay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transaction_history);
        back = findViewById(R.id.back);
        title = findViewById(R.id.title);
        viewPager = findViewById(R.id.viewPager);
        slideTab = findViewById(R.id.slideTab);
        bannerLay = findViewById(R.id.bannerlay);
        // In right-to-left layouts the back arrow is rotated 180 degrees so it points the other
        // way.
        if (AnyTableApplication.isRTL(this)) {
            back.setRotation(180);
        } else {
            back.setRotation(0);
        }
        title.setText(getResources().getString(R.string.transaction_history));
        // Order sets the tab order: index 0 pairs with TransactionCompleted, 1 with
        // TransactionFuture, 2 with TransactionOthers.
        CharSequence Titles[] = {getString(R.string.completed), getString(R.string.pending), getString(R.string.bt_other)};
        title.setVisibility(View.VISIBLE);
        back.setVisibility(View.VISIBLE);
        adapter = new ViewPagerAdapter(getSupportFragmentManager(), Titles, noOfTabs);
        viewPager.setAdapter(adapter);
        slideTab.setupWithViewPager(viewPager);
        back.setOnClickListener(this);
    }

    /**
     * Walks the tab strip (the tab layout's first child), then each tab's children, and sets the
     * medium font on every TextView found.
     */
    private void changeTabsFont() {
        ViewGroup vg = (ViewGroup) slideTab.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildsCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildsCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    ((TextView) tabViewChild).setTypeface(FontCache.get(getString(R.string.font_medium),this));
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                // Calls preventMultipleClick on the back view before finishing the activity.
                AnyTableApplication.preventMultipleClick(back);
                finish();
                break;
        }
    }

    /**
     * Creates a fresh fragment for each requested position and serves titles from the array passed
     * in.
     */
    public class ViewPagerAdapter extends FragmentStatePagerAdapter {
        CharSequence titles[];
        int numbOfTabs;

        public ViewPagerAdapter(FragmentManager fm, CharSequence mTitles[], int mNumbOfTabsumb) {
            super(fm);
            this.titles = mTitles;
            this.numbOfTabs = mNumbOfTabsumb;
        }

        /**
         * Maps positions 0 to 2 to new fragment instances; getCount limits requests to that range.
         */
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new TransactionCompleted();
                case 1:
                    return new TransactionFuture();
                case 2:
                    return new TransactionOthers();
            }

            // Reached only for positions outside 0 to 2.
            return null;
        }


        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getCount() {
            return numbOfTabs;
        }

        /**
         * POSITION_NONE tells the ViewPager that no existing page keeps its position, so
         * notifyDataSetChanged rebuilds every page.
         */
        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }
    }
}
