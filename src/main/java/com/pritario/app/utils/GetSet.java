/*
 * Process-wide static store for the signed-in user's session values, read and written through
 * static getters and setters. The values live only in memory; getPref opens the SharedPreferences
 * file named by Configs.PREF_KEY for callers that persist them. reset clears the login identity
 * fields and leaves the status and count fields as they are.
 */
package com.pritario.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class GetSet {

    /**
     * Only setPref writes this field; nothing shown reads it, and getPref does not return it.
     */
    private static SharedPreferences pref;

    /**
     * Null until setAuth is called; reset leaves it unchanged.
     */
    private static String auth;

    private static boolean isBannerenable;

    /**
     * Most string fields start as "", but auth, userId, Email, Password, firstName and lastName
     * start as null, so callers must handle both.
     */
    private static String hospital_status = "";
    private static String hotelStatus = "";

    private static String phone = "";
    private static String userType = "";
    private static String gender = "";
    private static String isEmailVerify = "";
    private static String isCalendar = "";
    private static String ispayout = "";
    /**
     * Counts are kept as strings, not numbers.
     */
    private static String msgCount = "";
    private static String reviewCount = "";
    private static String bookingCount = "";
    private static String isProfileUpdate = "";
    private static String notifyCount = "";
    private static String location = "";
    private static String token = "";
    /**
     * False until setLogged(true) is called.
     */
    private static boolean isLogged;
    private static String userId;
    private static String Email;
    private static String Password;
    private static String firstName;
    private static String lastName;
    private static String Dob = "";
    private static String referUrl = "";
    private static String userImg = "";
    private static String stringSocialLogin = "";


    /**
     * Opens the preference file from the given context in private mode on each call, without
     * caching it.
     */
    public static SharedPreferences getPref(Context context) {
        return context.getSharedPreferences(Configs.PREF_KEY, Context.MODE_PRIVATE);
    }

    /**
     * Stores the given preferences in the static field, where they stay until replaced.
     */
    public static void setPref(SharedPreferences pref) {
        GetSet.pref = pref;
    }

    public static String getAuth() {
        return auth;
    }

    public static void setAuth(String authCode) {
        auth = authCode;
    }

    /**
     * Returns false until setIsBannerenable is called.
     */
    public static boolean isIsBannerenable() {
        return isBannerenable;
    }

    public static void setIsBannerenable(boolean enable) {
        isBannerenable = enable;
    }

    public static String getHospital_status() {
        return hospital_status;
    }

    public static void setHospital_status(String hospital_status) {
        GetSet.hospital_status = hospital_status;
    }

    public static String getHotelStatus() {
        return hotelStatus;
    }

    public static void setHotelStatus(String hotelStatus) {
        GetSet.hotelStatus = hotelStatus;
    }

    public static String getPhone() {
        return phone;
    }

    public static void setPhone(String phone) {
        GetSet.phone = phone;
    }

    public static String getUserType() {
        return userType;
    }

    public static void setUserType(String userType) {
        GetSet.userType = userType;
    }

    public static String getGender() {
        return gender;
    }

    public static void setGender(String gender) {
        GetSet.gender = gender;
    }

    public static String getIsEmailVerify() {
        return isEmailVerify;
    }

    public static void setIsEmailVerify(String isEmailVerify) {
        GetSet.isEmailVerify = isEmailVerify;
    }

    public static String getIsCalendar() {
        return isCalendar;
    }

    public static void setIsCalendar(String isCalendar) {
        GetSet.isCalendar = isCalendar;
    }

    public static String getIspayout() {
        return ispayout;
    }

    public static void setIspayout(String ispayout) {
        GetSet.ispayout = ispayout;
    }

    public static String getMsgCount() {
        return msgCount;
    }

    public static void setMsgCount(String msgCount) {
        GetSet.msgCount = msgCount;
    }

    public static String getReviewCount() {
        return reviewCount;
    }

    public static void setReviewCount(String reviewCount) {
        GetSet.reviewCount = reviewCount;
    }

    public static String getBookingCount() {
        return bookingCount;
    }

    public static void setBookingCount(String bookingCount) {
        GetSet.bookingCount = bookingCount;
    }

    public static String getIsProfileUpdate() {
        return isProfileUpdate;
    }

    public static void setIsProfileUpdate(String isProfileUpdate) {
        GetSet.isProfileUpdate = isProfileUpdate;
    }

    public static String getNotifyCount() {
        return notifyCount;
    }

    public static void setNotifyCount(String notifyCount) {
        GetSet.notifyCount = notifyCount;
    }

    public static String getLocation() {
        return location;
    }

    public static void setLocation(String location) {
        GetSet.location = location;
    }

    public static String getToken() {
        return token;
    }

    public static void setToken(String token) {
        GetSet.token = token;
    }

    public static boolean isLogged() {
        return isLogged;
    }

    /**
     * Only setLogged and reset change this flag.
     */
    public static void setLogged(boolean isLogged) {
        GetSet.isLogged = isLogged;
    }

    public static String getUserId() {
        return userId;
    }

    public static void setUserId(String userId) {
        GetSet.userId = userId;
    }

    public static String getEmail() {
        return Email;
    }

    /**
     * Email and Password are held in memory as given, and reset sets both to null.
     */
    public static void setEmail(String email) {
        Email = email;
    }

    public static String getPassword() {
        return Password;
    }

    public static void setPassword(String password) {
        Password = password;
    }

    public static String getFirstName() {
        return firstName;
    }

    public static void setFirstName(String firstName) {
        GetSet.firstName = firstName;
    }

    public static String getLastName() {
        return lastName;
    }

    public static void setLastName(String lastName) {
        GetSet.lastName = lastName;
    }

    public static String getDob() {
        return Dob;
    }

    public static void setDob(String dob) {
        Dob = dob;
    }

    public static String getReferUrl() {
        return referUrl;
    }

    public static void setReferUrl(String referUrl) {
        GetSet.referUrl = referUrl;
    }

    public static String getUserImage() {
        return userImg;
    }

    public static void setUserImage(String userImg) {
        GetSet.userImg = userImg;
    }

    public static String getSocialLogin() {
        return stringSocialLogin;
    }

    /**
     * Starts as "", and reset returns it to "".
     */
    public static void setSocialLogin(String login) {
        GetSet.stringSocialLogin = login;
    }

    /**
     * Clears the login fields: email, password, user id, names and Dob become null; referUrl,
     * image, token and social login become ""; isLogged becomes false. Auth, phone, user type,
     * status flags, counts and location keep their values.
     */
    public static void reset() {
        setLogged(false);
        setEmail(null);
        setPassword(null);
        setUserId(null);
        setFirstName(null);
        setLastName(null);
        // Dob starts as "" but is reset to null, so getDob returns null after reset.
        setDob(null);
        // These four go back to "" rather than null, matching their initial values.
        setReferUrl("");
        setUserImage("");
        setToken("");
        setSocialLogin("");

    }

}
