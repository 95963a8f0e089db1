/*
 * Holds the key strings shared by request bodies, reply JSON, preferences and intent extras, plus
 * plain static values that runtime code assigns and other code reads. The final keys never change;
 * the non-final fields start as "", false, 10 or an empty map and keep whatever value was written
 * last, with no locking.
 */
package com.pritario.app.jsonParsing;

import java.util.HashMap;

/* Keys shared by requests, replies, preferences and intents, and the app-wide values set at runtime */
public class Constants {

    public static final String TAG_USERID = "user_id";
    public static final String TAG_EMAIL = "email";
    public static final String TAG_PASSWORD = "password";
    /* the profile reply and host sign-up carry the name as "full_name" */
    public static final String TAG_FIRSTNAME = "full_name";
    public static final String TAG_LASTNAME = "last_name";
    public static final String TAG_REFERAL_URL = "referal_url";
    public static final String TAG_DEVICE_ID = "device_id";
    public static final String TAG_DEVICE_TOKEN = "device_token";
    public static final String TAG_DEVICE_TYPE = "device_type";
    public static final String TAG_DEVICE_MODE = "device_mode";
    public static final String TAG_INPUTVALUE = "inputvalue";
    public static final String IS_EMAILVERIFY = "isEmailVerify";
    /**
     * Same text as IS_EMAILVERIFY, so both constants name the same field or preference.
     */
    public static final String TAG_IS_EMAILVERIFY = "isEmailVerify";
    public static final String TAG_DATA = "data";
    public static final String TAG_LIST_STATUS = "list_status";

    public static final String TAG_BOOKING_TYPE = "booking_type";
    public static final String TAG_SLOTBOOKING_TYPE = "slot_booking_type";
    public static final String TAG_BOOK_OPTION = "book_option";
    public static final String TAG_STRIPE_PUBLISHKEY = "stripe_publishkey";
    public static final String TAG_PAYTOKEN = "paytoken";

    /* chat: socket events are read back as "receiver" and "sender" */
    public static final String TAG_RECEIVER_ID = "receiver";
    public static final String TAG_SENDER_ID = "sender";
    /**
     * Same key as the message_id field of the inbox rows.
     */
    public static final String TAG_INQUIRY_ID = "message_id";
    public static final String TAG_LISTING_ID = "listing_id";

    /* host calendar */
    public static final String TAG_SLOTS = "slots";
    public static final String TAG_HOLIDAY = "holiday";
    public static final String TAG_DAYOFF = "dayoff";
    public static final String TAG_CONSULT_TIME = "consult_time";
    public static final String TAG_CONSULT_FEES = "consult_fees";

    /* host payout account */
    public static final String TAG_ACCOUNT_NO = "account_number";
    public static final String TAG_ROUTING_NO = "routing_number";
    public static final String TAG_PERSONALID_NO = "personal_id_number";
    public static final String TAG_SSN_NO = "ssn_last_4";
    public static final String TAG_ADDRESS_LINE_ONE = "address_line1";
    public static final String TAG_ADDRESS_LINE_TWO = "address_line2";
    public static final String TAG_DATEOFBIRTH = "date_of_birth";
    public static final String TAG_ACCOUNT_STATUS = "account_status";
    public static final String TAG_PAYOUT_STATUS = "payout_status";
    public static final String TAG_PAYOUT_SCHEDULE = "payout_schedule";

    /* page size of the lists */
    public static int OVERALL_LIMIT = 10;

    /**
     * These stay "" until set at runtime, so readers before that get an empty string, not null.
     */
    public static String DEFAULT_CURRENCY = "";
    public static String DEFAULT_CURRENCY_CODE = "";
    public static String DEFAULT_MINIMUM_AMOUNT = "";
    public static String CONSULT_FEE = "";
    public static String APPROXIMATE_PRICE = "";
    public static boolean ENABLE_HOURLY_BOOK = false;

    /**
     * One map shared by all readers; entries put by any screen are seen by every other.
     */
    public static HashMap<String, String> locationData = new HashMap<>();
}
