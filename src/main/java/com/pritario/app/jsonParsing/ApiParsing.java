package com.pritario.app.jsonParsing;

import android.content.Context;

import com.pritario.app.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Turns server replies into rows of HashMap<String,String>. Every list reply is
 * {"status":"true","result":[{...}, ...]}; any other status or a reply that does not parse gives an
 * empty map or list, never an exception.
 */
public class ApiParsing {

    private static final String TAG = "ApiParsing";
    Context context;

    public ApiParsing(Context context) {
        this.context = context;
    }

    /* Instantiated by the admin listing callers; the lists are parsed by the callers themselves */
    public class getAdminListing {
        public getAdminListing() {
        }
    }

    /**
     * admindata: result.address, result.phone, result.email (admin contact) and the terms text
     * result.terms_conditions.main_content / sub_content.
     */
    public HashMap<String, String> getadmindata(String response) {
        HashMap<String, String> map = new HashMap<>();
        try {
            JSONObject result = trueResult(response).getJSONObject("result");
            map.put("address", DefensiveClass.optString(result, "address"));
            map.put("phone", DefensiveClass.optString(result, "phone"));
            map.put(Constants.TAG_EMAIL, DefensiveClass.optString(result, Constants.TAG_EMAIL));
            JSONObject terms = result.optJSONObject("terms_conditions");
            if (terms != null) {
                map.put("main_content", DefensiveClass.optString(terms, "main_content"));
                map.put("sub_content", DefensiveClass.optString(terms, "sub_content"));
            }
        } catch (Exception e) {
            Logger.e(TAG, "getadmindata: " + e.getMessage());
        }
        return map;
    }

    /* help: result[] of {title, main_content, sub_content} */
    public ArrayList<HashMap<String, String>> gethelp(String response) {
        return rows(response, new String[]{"title", "main_content", "sub_content"});
    }

    /**
     * getsettings: result.{push_notification, notification_messages, notification_reservation,
     * email_reservation}, each "1" (on) or "0" (off) as setsettings sends them. The screen reads
     * "enable" for on, so "1" becomes "enable" and anything else "disable".
     */
    public HashMap<String, String> getsettings(String response) {
        HashMap<String, String> map = new HashMap<>();
        try {
            JSONObject result = trueResult(response).getJSONObject("result");
            for (String key : new String[]{"push_notification", "notification_messages", "notification_reservation", "email_reservation"}) {
                map.put(key, DefensiveClass.optString(result, key).equals("1") ? "enable" : "disable");
            }
        } catch (Exception e) {
            Logger.e(TAG, "getsettings: " + e.getMessage());
            map.clear();
        }
        return map;
    }

    /* getmessages: result[] of inbox rows; start_date, end_date, booking_date, chat_time, time in epoch seconds */
    public ArrayList<HashMap<String, String>> getMessages(String response) {
        return rows(response, new String[]{"message_id", "booking_id", "user_id", "user_name", "user_image", "status",
                "duration_type", "start_date", "end_date", "read", "last_message", "chat_type",
                "booking_date", "booking_time", "chat_time", "time"});
    }

    /**
     * getconversation: result[] newest first, kept in that order (the screen reverses it). Rows
     * carry the same keys as a sendconversation reply; date (message) and time (server now) are
     * epoch seconds, "0" when missing.
     */
    public ArrayList<HashMap<String, String>> getConversation(String response) {
        return rows(response, new String[]{"chat_id", "user_id", "user_image", "user_name", "message", "chat_type",
                "audio_duration"}, "date", "time");
    }

    /* transactionhistory: result[] of {guest_name, ordered_date (epoch seconds or ""), transaction_id, currency, grand_total, status} */
    public ArrayList<HashMap<String, String>> getTransactions(String response) {
        return rows(response, new String[]{"transaction_id", "guest_name", "ordered_date", "currency", "grand_total", "status"});
    }

    /**
     * The calendar's slots as stored under Constants.TAG_SLOTS: a JSON array text of
     * {slot_fromtime, slot_totime[, type]} as setcalendarsetting sends it, read back as the
     * screen's from_time, end_time and type (JSON array text such as ["1","2"], or "").
     */
    public ArrayList<HashMap<String, String>> getSlotList(String slots) {
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(slots);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                HashMap<String, String> map = new HashMap<>();
                map.put("from_time", DefensiveClass.optString(object, "slot_fromtime"));
                map.put("end_time", DefensiveClass.optString(object, "slot_totime"));
                map.put("type", DefensiveClass.optString(object, "type"));
                list.add(map);
            }
        } catch (Exception e) {
            Logger.e(TAG, "getSlotList: " + e.getMessage());
            list.clear();
        }
        return list;
    }

    /* getadminmessages: result[] of {admin_image, message, date, time}; date and time epoch seconds, "0" when missing */
    public ArrayList<HashMap<String, String>> getadminnotification(String response) {
        return rows(response, new String[]{"admin_image", "message"}, "date", "time");
    }

    /* The reply object when its status is "true"; otherwise an exception the callers catch */
    private JSONObject trueResult(String response) throws JSONException {
        JSONObject object = new JSONObject(response);
        if (!DefensiveClass.optString(object, "status").equalsIgnoreCase("true")) {
            throw new JSONException("status " + DefensiveClass.optString(object, "status"));
        }
        return object;
    }

    /* result[] rows: keys read with DefensiveClass.optString ("" when missing), numbers with optInt ("0") */
    private ArrayList<HashMap<String, String>> rows(String response, String[] keys, String... numbers) {
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        try {
            JSONArray result = trueResult(response).getJSONArray("result");
            for (int i = 0; i < result.length(); i++) {
                JSONObject object = result.getJSONObject(i);
                HashMap<String, String> map = new HashMap<>();
                for (String key : keys) {
                    map.put(key, DefensiveClass.optString(object, key));
                }
                for (String key : numbers) {
                    map.put(key, DefensiveClass.optInt(object, key));
                }
                list.add(map);
            }
        } catch (Exception e) {
            Logger.e(TAG, "rows: " + e.getMessage());
            list.clear();
        }
        return list;
    }
}
