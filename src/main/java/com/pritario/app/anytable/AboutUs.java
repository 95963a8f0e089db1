/*
 * Displays a titled page whose body arrives in the launching intent as HTML, with tappable links,
 * and closes itself when the back arrow is tapped.
 */
package com.pritario.app.anytable;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Shows one text page (help topic, terms, privacy policy): extras "title" and "main_content",
 * the content rendered as HTML.
 */
public class AboutUs extends BaseActivity implements View.OnClickListener {

    ImageView backImg;
    TextView titleTxt, contentTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        backImg = (ImageView) findViewById(R.id.back);
        titleTxt = (TextView) findViewById(R.id.title);
        contentTxt = (TextView) findViewById(R.id.aboutContent);
        // Rotating the arrow by 180 degrees makes it point the other way in right-to-left layouts;
        // the else branch resets it explicitly.
        if (AnyTableApplication.isRTL(this)) {
            backImg.setRotation(180);
        } else {
            backImg.setRotation(0);
        }
        String title = getIntent().getStringExtra("title");
        String content = getIntent().getStringExtra("main_content");
        titleTxt.setText(title);
        // A missing "main_content" extra becomes an empty string, so Html.fromHtml gets a non-null
        // input and the body is simply blank.
        contentTxt.setText(Html.fromHtml(content == null ? "" : content));
        // Without LinkMovementMethod, anchors in the HTML would render but would not respond to
        // taps.
        contentTxt.setMovementMethod(LinkMovementMethod.getInstance());
        backImg.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back) {
            finish();
        }
    }
}
