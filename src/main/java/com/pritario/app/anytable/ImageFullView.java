/*
 * Shows images full screen in a swipeable pager. The caller passes a list of maps under "images",
 * each holding an "image_url", and the index to open under "position". The inner adapter builds
 * one page per list entry on demand and loads its URL with Picasso, showing the app icon until the
 * image arrives. The close control finishes the activity; the app's receiver is registered in
 * onCreate and onResume and unregistered in onPause.
 */
package com.pritario.app.anytable;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class ImageFullView extends BaseActivity implements View.OnClickListener {
    Display display;
    ViewPager viewPager;
    RelativeLayout cancelLay;
    ImageView cancel, back;
    ArrayList<HashMap<String, String>> imageAry = new ArrayList<>();
    int screenWidth;
    ViewPagerAdapter pagerAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.image_fullview);
        AnyTableApplication.registerReceiver(this);
        cancel = (ImageView) findViewById(R.id.cancel);
        cancelLay = (RelativeLayout) findViewById(R.id.cancelLay);
        back = (ImageView) findViewById(R.id.back);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        cancelLay.setVisibility(View.VISIBLE);
        back.setVisibility(View.GONE);

        // In right-to-left layouts the close icon is turned 180 degrees so it points the other
        // way.
        if (AnyTableApplication.isRTL(this)) {
            cancel.setRotation(180);
        } else
            cancel.setRotation(0.0f);
        cancelLay.setOnClickListener(this);
        cancel.setOnClickListener(this);
        display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth(); //Screen width (Pixels)

        // The intent must carry extras with an "images" list; getCount reads this list, so it is
        // loaded before the adapter is set.
        imageAry = (ArrayList<HashMap<String, String>>) getIntent().getExtras().get("images");
        ViewCompat.setTransitionName(viewPager, "image");

        pagerAdapter = new ViewPagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);
        // Set after the adapter, since the pager can only move to an index the adapter reports.
        viewPager.setCurrentItem(getIntent().getExtras().getInt("position"));
        viewPager.setPageMargin(AnyTableApplication.dpToPx(this, 1));
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnyTableApplication.registerReceiver(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        AnyTableApplication.unregisterReceiver(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // No break here: a tap on the layout falls through to the cancel case, so both views
            // are debounced and the activity finishes either way.
            case R.id.cancelLay:
                AnyTableApplication.preventMultipleClick(cancelLay);
            case R.id.cancel:
                AnyTableApplication.preventMultipleClick(cancel);
                finish();
                break;
        }
    }

    class ViewPagerAdapter extends PagerAdapter {
        Context context;
        LayoutInflater inflater;

        public ViewPagerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return imageAry.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
            View viewLayout = inflater.inflate(R.layout.layout_fullscreen, container, false);
            ImageView imgDisplay = (ImageView) viewLayout.findViewById(R.id.imgDisplay);
            HashMap<String, String> resultData = imageAry.get(position);
            Picasso.get().load(resultData.get("image_url")).placeholder(R.mipmap.app_icon).into(imgDisplay);
            // The page view itself is the key returned to the pager; isViewFromObject matches it
            // by identity and destroyItem removes it.
            container.addView(viewLayout, 0);
            return viewLayout;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Parcelable saveState() {
            // Returning null means the adapter keeps no saved state of its own.
            return null;
        }
    }
}
