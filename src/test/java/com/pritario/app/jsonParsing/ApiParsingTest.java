/*
 * Pins ApiParsing's rules for turning reply strings into rows and maps. Text is trimmed, nulls and
 * missing keys get defaults, and bad replies give empty results instead of throwing.
 */
package com.pritario.app.jsonParsing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class ApiParsingTest {
    private final ApiParsing parsing = new ApiParsing(RuntimeEnvironment.getApplication());

    @Test
    public void repliesBecomeRowsAndBadRepliesNone() {
        // A null date becomes "0", a key absent from the reply (user_name) becomes "", and the
        // message " hi " is trimmed to "hi".
        ArrayList<HashMap<String, String>> rows = parsing.getConversation(
                "{\"status\":\"true\",\"result\":[{\"chat_id\":\"7\",\"message\":\" hi \",\"date\":null}]}");
        assertEquals(1, rows.size());
        assertEquals("7", rows.get(0).get("chat_id"));
        assertEquals("hi", rows.get(0).get("message"));
        assertEquals("0", rows.get(0).get("date"));
        assertEquals("", rows.get(0).get("user_name"));
        // A status other than "true", text that is not JSON, and a reply with no result all give
        // an empty result.
        assertTrue(parsing.getMessages("{\"status\":\"false\",\"result\":[{\"message_id\":\"1\"}]}").isEmpty());
        assertTrue(parsing.getTransactions("<html>").isEmpty());
        assertTrue(parsing.getsettings("{\"status\":\"error\"}").isEmpty());
    }

    @Test
    public void settingsAndSlotsReadInTheScreensTerms() {
        // A flag of string "1" or number 1 both read "enable"; "0" and a missing key
        // (email_reservation) read "disable".
        HashMap<String, String> settings = parsing.getsettings("{\"status\":\"true\",\"result\":{\"push_notification\":\"1\","
                + "\"notification_messages\":\"0\",\"notification_reservation\":1}}");
        assertEquals("enable", settings.get("push_notification"));
        assertEquals("disable", settings.get("notification_messages"));
        assertEquals("enable", settings.get("notification_reservation"));
        assertEquals("disable", settings.get("email_reservation"));
        // Slot keys are renamed to the screen's from_time and end_time, while type stays as its
        // raw JSON text.
        ArrayList<HashMap<String, String>> slots = parsing.getSlotList(
                "[{\"slot_fromtime\":\"12:00\",\"slot_totime\":\"13:00\",\"type\":\"[\\\"2\\\"]\"}]");
        assertEquals("12:00", slots.get(0).get("from_time"));
        assertEquals("13:00", slots.get(0).get("end_time"));
        assertEquals("[\"2\"]", slots.get(0).get("type"));
        // An empty string gives an empty list rather than an exception.
        assertTrue(parsing.getSlotList("").isEmpty());
    }
}
