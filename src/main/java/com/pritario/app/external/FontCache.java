/*
 * Keeps one Typeface per asset name in a static map, and the synchronized get guards that map
 * across threads.
 */
package com.pritario.app.external;

import android.content.Context;
import android.graphics.Typeface;

import com.pritario.app.utils.Logger;

import java.util.HashMap;

/* Typefaces from assets, each loaded once; null when the asset is missing */
public class FontCache {

    private static final HashMap<String, Typeface> fontCache = new HashMap<>();

    public static synchronized Typeface get(String name, Context context) {
        Typeface typeface = fontCache.get(name);
        // A failed load is logged and never cached, so each later call with that name tries the
        // asset again and returns null again.
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), name);
                fontCache.put(name, typeface);
            } catch (Exception e) {
                Logger.e("FontCache", name + ": " + e.getMessage());
            }
        }
        return typeface;
    }
}
