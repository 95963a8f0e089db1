/*
 * Pins DefensiveClass's per-key defaults for JSON null and missing keys, and which getters trim.
 */
package com.pritario.app.jsonParsing;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DefensiveClassTest {

    @Test
    public void missingAndNullGiveDefaults() throws Exception {
        // A key set to JSON null gets the same default as an absent key in each getter.
        JSONObject o = new JSONObject("{\"a\":null,\"name\":\"  Ann  \",\"n\":\" 7 \",\"c\":\" € \"}");
        assertEquals("", DefensiveClass.optString(o, "a"));
        assertEquals("", DefensiveClass.optString(o, "missing"));
        assertEquals("Ann", DefensiveClass.optString(o, "name"));
        assertEquals("0", DefensiveClass.optInt(o, "a"));
        assertEquals("0", DefensiveClass.optInt(o, "missing"));
        // optInt returns its value as a string and does not trim it, unlike optString.
        assertEquals(" 7 ", DefensiveClass.optInt(o, "n"));
        // The currency default is "$", and a present value is kept untrimmed, as " € " shows.
        assertEquals("$", DefensiveClass.optCurrency(o, "a"));
        assertEquals("$", DefensiveClass.optCurrency(o, "missing"));
        assertEquals(" € ", DefensiveClass.optCurrency(o, "c"));
    }
}
