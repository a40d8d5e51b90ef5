/*
 * Static getters and setters that keep the user's token, nickname, phone, avatar, agreement and
 * remember flags, type and key in one app-private SharedPreferences file. Every method opens the
 * file through getPreferences, so callers only pass a Context and the methods share no other
 * state. Each setter writes one key and commits synchronously, so a getter called right afterwards
 * sees the new value. A getter on a key that was never written returns its default.
 */
package com.renletec.pos.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class PrivatePreferences {

    private static final String USER_TOKEN = "user_token";
    private static final String USER_NICKNAME = "user_nickname";
    private static final String USER_PHONE = "user_phone";
    private static final String USER_AVATAR = "user_avatar";
    private static final String USER_AGREEMENT = "user_agreement";
    private static final String USER_TYPE = "user_type";
    private static final String USER_REMEMBER = "user_remember";
    private static final String USER_KEY = "user_key";

    /**
     * All accessors resolve the same file name, so a key written by one method is visible to every
     * other method in the class; MODE_PRIVATE keeps the file readable only by this app.
     */
    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("private_preferences", Context.MODE_PRIVATE);
    }

    public static String getUserToken(Context context) {
        SharedPreferences sharedPreferences = getPreferences(context);
        // Returns null until setUserToken has stored a value; storing null also makes later reads
        // return null.
        String token = sharedPreferences.getString(USER_TOKEN, null);

        return token;
    }

    public static void setUserToken(Context context, String value) {
        SharedPreferences sharedPreferences = getPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(USER_TOKEN, value);
        // commit writes before returning, so the value is saved by the time the method returns;
        // its boolean result is not checked.
        editor.commit();
    }

    public static void setUserNickName(Context context, String value) {
        SharedPreferences sharedPreferences = getPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(USER_NICKNAME, value);
        editor.commit();
    }

    public static String getUserNickname(Context context) {
        SharedPreferences sharedPreferences = getPreferences(context);
        String nickname = sharedPreferences.getString(USER_NICKNAME, null);
        return nickname;
    }

    public static void setUserPhone(Context context, String value) {
        SharedPreferences sharedPreferences = getPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(USER_PHONE, value);
        editor.commit();
    }

    public static String getUserPhone(Context context) {
        SharedPreferences sharedPreferences = getPreferences(context);
        String phone = sharedPreferences.getString(USER_PHONE, null);
        return phone;
    }

    public static void setUserAvatar(Context context, String value) {
        SharedPreferences sharedPreferences = getPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(USER_AVATAR, value);
        editor.commit();
    }

    public static String getUserAvatar(Context context) {
        SharedPreferences sharedPreferences = getPreferences(context);
        String avatar = sharedPreferences.getString(USER_AVATAR, null);

        return avatar;
    }

    public static void setUserAgreement(Context context, boolean value) {
        SharedPreferences sharedPreferences = getPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(USER_AGREEMENT, value);
        editor.commit();
    }

    public static boolean getUserAgreement(Context context) {
        SharedPreferences sharedPreferences = getPreferences(context);
        // Defaults to false when never set, so a fresh install reads as not agreed.
        boolean isAgree = sharedPreferences.getBoolean(USER_AGREEMENT, false);

        return isAgree;
    }

    public static int getUserType(Context context) {
        SharedPreferences sharedPreferences = getPreferences(context);
        // An unset type reads as 1, not 0, so code comparing against the type sees 1 before
        // setUserType is first called.
        int type = sharedPreferences.getInt(USER_TYPE, 1);

        return type;
    }

    public static void setUserType(Context context, int value) {
        SharedPreferences sharedPreferences = getPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Stored with putInt, so it must be read with getInt as getUserType does; reading the same
        // key as another type throws ClassCastException.
        editor.putInt(USER_TYPE, value);
        editor.commit();
    }

    public static void setUserRemember(Context context, boolean value) {
        SharedPreferences sharedPreferences = getPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(USER_REMEMBER, value);
        editor.commit();
    }

    public static boolean getUserRemember(Context context) {
        SharedPreferences sharedPreferences = getPreferences(context);
        // Defaults to false, matching getUserAgreement.
        boolean isUserRemember = sharedPreferences.getBoolean(USER_REMEMBER, false);

        return isUserRemember;
    }

    public static void setUserKey(Context context, String value) {
        SharedPreferences sharedPreferences = getPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(USER_KEY, value);
        editor.commit();
    }

    public static String getUserKey(Context context) {
        SharedPreferences sharedPreferences = getPreferences(context);
        // Null until setUserKey runs, like the other string getters in this class.
        String key = sharedPreferences.getString(USER_KEY, null);

        return key;
    }
}
