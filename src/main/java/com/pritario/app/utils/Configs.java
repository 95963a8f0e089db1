/*
 * Holds app-wide constants: the preference file name, service endpoints, language defaults and
 * add-on switches.
 */
package com.pritario.app.utils;

/* Default configs for application */
public class Configs {

    /**
     * Name of the SharedPreferences file that GetSet.getPref opens.
     */
    public final static String PREF_KEY = "AnyTablePref";
    /**
     * Not final and starts empty, so any code may assign it at run time.
     */
    public static String ANDROID_ID = "";

    /**
     * Each URL is read from a system property once, at class initialization, with the fixed
     * address as the fallback when the property is unset.
     */
    public final static String URL = System.getProperty("anytable.url", "https://service.example/api/");
    public final static String SOCKET_URL = System.getProperty("anytable.socket_url", "https://service.example:5051");
    public final static String SITE_URL = System.getProperty("anytable.site_url", "https://service.example/");
    public final static String DEFAULT_LANGUAGE = "English";
    public final static String DEFAULT_LANGUAGE_CODE = "en";

    /**
     * These are compile-time false constants, so any code that tests them is fixed at build time.
     */
    public static final boolean ADDON_GIF_AND_EMOJI = false;
    public static final boolean ADDON_VOICE_MESSAGE = false;
    public static final boolean ADDON_CHAT_TRANSLATION = false;
    public static final boolean ADDON_LOGIN_VIDEO = false;
    public static final boolean ADDON_MOBILE_LOGIN = false;
    public static final boolean ADDON_SINGLE_COUNTRY = false;
    public static final boolean ADDON_SMART_REPLY = false;


}
