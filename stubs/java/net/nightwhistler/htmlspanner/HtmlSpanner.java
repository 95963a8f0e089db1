/*
 * Small working replacement for HtmlSpanner (net.nightwhistler.htmlspanner, not served here):
 * turns HTML into styled text by handing on to Android's own android.text.Html.
 */
package net.nightwhistler.htmlspanner;

import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;

public class HtmlSpanner {
    public HtmlSpanner() {
    }

    public Spannable fromHtml(String html) {
        return new SpannableStringBuilder(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY));
    }
}
