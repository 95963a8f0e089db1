/*
 * Shows a hotel's description, parking and private information, read from the static
 * moreDetailArray. Each value is rendered from HTML into styled text, and its links are made
 * tappable. The back button only closes the screen.
 */
package com.pritario.app.anytable;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

import net.nightwhistler.htmlspanner.HtmlSpanner;

public class MoreDetail extends BaseActivity implements View.OnClickListener {

    private static final String TAG = MoreDetail.class.getSimpleName();
    ImageView backImg;
    TextView titleTxt,moreDetailTxt,parkingDetailTxt,privateDetailTxt;
    /**
     * Static and read only in setData, so its entries must be in place before onCreate runs.
     */
    public static HashMap<String,String> moreDetailArray = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_detail);
        backImg = (ImageView)findViewById(R.id.back);
        titleTxt = (TextView)findViewById(R.id.title);
        moreDetailTxt = (TextView)findViewById(R.id.moreDetailTxt);
        privateDetailTxt = (TextView)findViewById(R.id.privateDetailTxt);
        parkingDetailTxt = (TextView)findViewById(R.id.parkingDetailTxt);
        // Rotating the back arrow by 180 degrees points it the other way in right-to-left layouts.
        if (AnyTableApplication.isRTL(this)) {
            backImg.setRotation(180);
        }
        else
        {
            backImg.setRotation(0); }

        backImg.setVisibility(View.VISIBLE);
        titleTxt.setVisibility(View.VISIBLE);
        titleTxt.setText(getString(R.string.about));
        backImg.setOnClickListener(this);
        setData();
    }

    private void setData() {
        HtmlSpanner htmlSpanner = new HtmlSpanner();
        moreDetailTxt.setText(htmlSpanner.fromHtml(moreDetailArray.get("hotel_description")));
        // LinkMovementMethod makes links in the rendered HTML respond to taps instead of showing
        // as plain styled text.
        moreDetailTxt.setMovementMethod(LinkMovementMethod.getInstance());

        parkingDetailTxt.setText(htmlSpanner.fromHtml(moreDetailArray.get("hotel_parking_info")));
        parkingDetailTxt.setMovementMethod(LinkMovementMethod.getInstance());

        privateDetailTxt.setText(htmlSpanner.fromHtml(moreDetailArray.get("hotel_private_info")));
        privateDetailTxt.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
       if(i == R.id.back){
           onBackPressed();
        }
    }
}
