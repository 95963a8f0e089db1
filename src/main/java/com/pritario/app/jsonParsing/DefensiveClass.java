/*
 * Reads a key from a JSONObject as a string, falling back to a default when the key is absent or
 * holds JSON null.
 */
package com.pritario.app.jsonParsing;

import org.json.JSONObject;

public class DefensiveClass {


    /**
     * The result is trimmed, so {"k":" a "} gives "a", and a missing key gives "".
     */
    public static String optString(JSONObject json, String key) {
        String value;
        if (json.isNull(key)) {
            value = "";
        } else {
            value = json.optString(key, "").trim();
        }
        return value;
    }

    /**
     * Returns text, not a number: {"k":5} gives "5", null gives "0", and the value is not trimmed.
     */
    public static String optInt(JSONObject json, String key) {
        String value;
        if (json.isNull(key)) {
            value = "0";
        } else {
            value = json.optString(key, "0");
        }
        return value;
    }

    /**
     * A missing or null key gives "$"; any other value is returned untrimmed.
     */
    public static String optCurrency(JSONObject json, String key) {
        String value;
        if (json.isNull(key)) {
            value = "$";
        } else {
            value = json.optString(key, "$");
        }
        return value;
    }
}
