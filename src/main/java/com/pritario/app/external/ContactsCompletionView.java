/*
 * Turns text typed into the token field into Person chips. The token library calls defaultObject
 * to build a Person from the raw text and getViewForObject to draw it, so the name and email of
 * such a token both hold the same typed string.
 */
package com.pritario.app.external;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.tokenautocomplete.TokenCompleteTextView;

/* Email field that turns each typed address into a Person token */
public class ContactsCompletionView extends TokenCompleteTextView<Person> {

    public ContactsCompletionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /* A rounded chip with the address, darker while selected */
    @Override
    protected View getViewForObject(Person person) {
        TextView chip = new TextView(getContext());
        // This is 6 dp in pixels. For example, density 2.0 gives pad 12: 24 px of padding at the
        // sides, 12 px above and below, and a corner radius of 48 px.
        int pad = (int) (6 * getResources().getDisplayMetrics().density);
        chip.setPadding(2 * pad, pad, 2 * pad, pad);
        chip.setText(person.getName());
        chip.setTextColor(Color.BLACK);
        GradientDrawable background = new GradientDrawable();
        // State lists match in order, so the selected entry must come first, and the empty set
        // after it catches every other state.
        background.setColor(new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}},
                new int[]{Color.rgb(160, 160, 160), Color.rgb(224, 224, 224)}));
        background.setCornerRadius(4 * pad);
        chip.setBackground(background);
        return chip;
    }

    /* The typed text is the address */
    @Override
    protected Person defaultObject(String completionText) {
        return new Person(completionText, completionText);
    }
}
