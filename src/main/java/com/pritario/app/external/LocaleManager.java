/*
 * Stores and applies the app language. setLocale reads the saved code and setNewLocale saves a new
 * one, then both pass it to updateResources. That method changes the JVM default locale and the
 * given context's resources, and returns a context built on the new configuration, which holds the
 * language for resource lookups through it.
 */
package com.pritario.app.external;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/* Applies the app language kept in LangPref/language_code ("en" by default) */
public class LocaleManager {

    private static final String PREF = "LangPref";
    private static final String KEY = "language_code";

    public static Context setLocale(Context context) {
        return updateResources(context, context.getSharedPreferences(PREF, Context.MODE_PRIVATE).getString(KEY, "en"));
    }

    public static Context setNewLocale(Context context, String language) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF, Context.MODE_PRIVATE).edit();
        editor.putString(KEY, language);
        // commit writes synchronously, so the code is on disk before the resources change and
        // before any later read by setLocale.
        editor.commit();
        return updateResources(context, language);
    }

    /* Updates the given context's resources and returns a context built on the new configuration */
    private static Context updateResources(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Resources res = context.getResources();
        Configuration config = new Configuration(res.getConfiguration());
        config.setLocale(locale);
        // Layout direction follows the locale, so a right-to-left language also flips layout
        // direction.
        config.setLayoutDirection(locale);
        res.updateConfiguration(config, res.getDisplayMetrics());
        return context.createConfigurationContext(config);
    }
}
