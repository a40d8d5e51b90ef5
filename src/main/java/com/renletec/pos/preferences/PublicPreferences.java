/*
 * Static accessors for a started flag, saved search keywords, a start picture string and a guide
 * pictures string, kept in a SharedPreferences file separate from the user data. Each setter
 * commits one key synchronously. Each getter returns null or false when its key was never written.
 */
package com.renletec.pos.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class PublicPreferences {

    private static final String APP_STARTED = "app_started";
    private static final String SEARCH_KEY_WORDS = "search_key_words";
    private static final String START_PICTURE = "start_picture";
    private static final String GUIDE_PICTURE = "guide_picture";

    private static SharedPreferences getPreferences(Context context) {
        // Uses its own file name, so clearing the private preferences file leaves these values in
        // place.
        return context.getSharedPreferences("public_preferences", Context.MODE_PRIVATE);
    }

    public static void setAppStarted(Context context, boolean value) {
        SharedPreferences sharedPreferences = getPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(APP_STARTED, value);
        editor.commit();
    }

    public static boolean getAppStarted(Context context) {
        SharedPreferences sharedPreferences = getPreferences(context);
        // False on first read, so a caller can tell a run before setAppStarted(true) from later
        // ones.
        boolean isStarted = sharedPreferences.getBoolean(APP_STARTED, false);

        return isStarted;
    }

    public static void setSearchKeyWords(Context context, String value) {
        SharedPreferences sharedPreferences = getPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(SEARCH_KEY_WORDS, value);
        editor.commit();
    }

    public static String getSearchKeyWords(Context context) {
        SharedPreferences sharedPreferences = getPreferences(context);
        // Stored as one string; any splitting into separate keywords is left to the caller.
        String searchKeyWords = sharedPreferences.getString(SEARCH_KEY_WORDS, null);
        return searchKeyWords;
    }

    public static void setStartPicture(Context context, String picUrl) {
        SharedPreferences sharedPreferences = getPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(START_PICTURE, picUrl);
        editor.commit();
    }

    public static String getStartPicture(Context context) {
        SharedPreferences sharedPreferences = getPreferences(context);
        String picUrl = sharedPreferences.getString(START_PICTURE, null);

        return picUrl;
    }

    public static void setGuidePictures(Context context, String value) {
        SharedPreferences sharedPreferences = getPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(GUIDE_PICTURE, value);
        editor.commit();
    }

    public static String getGuidePictures(Context context) {
        SharedPreferences sharedPreferences = getPreferences(context);
        // Holds whatever single string setGuidePictures stored, under one key despite the plural
        // method names.
        String pictures = sharedPreferences.getString(GUIDE_PICTURE, null);

        return pictures;
    }
}
