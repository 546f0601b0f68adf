/*
 * Reads and writes values in the private "data" preferences file, through either a context that is
 * passed in or the application context, so all methods share the same store. Most setters use
 * commit, which writes to disk before returning. saveObject uses apply instead and stores objects
 * as JSON through JsonHelper, and loadObject turns that JSON back into an object. Getters return
 * "", 0, null or the given default when a key is absent.
 */
package com.soldario.util;

import android.content.Context;
import android.content.SharedPreferences;

import sollemex.library.utils.AppContext;
import sollemex.library.utils.JsonHelper;

/**
 *  persistence preferences utils
 */
public class PrefsUtils {

    public static final String PREF_NAME = "data";

    public static final String LAWYER_KEY = "lawyer";
    public static final String IS_LOGINED_KEY = "isLogined";
    public static final String ACCOUNT_KEY = "account";
    public static final String NEW_TASK_ID_KEY = "new_task_id";
    /**
     * Holds the same string as NEW_TASK_ID_KEY, so both names read and write one entry.
     */
    public static final String NEW_TASK_ID_KEY_ALIAS = "new_task_id";

    public static final String LOAD_DATA_KEY = "loaddata";

    public static final void setMobileCode(Context context, String verifycode) {
        // Passing any context gives the same file as the AppContext methods, because the name and
        // mode are the same.
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putString("MobileCode", verifycode).commit();
    }

    public static final String getMobileCode(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString("MobileCode", "");
    }

    public static final void markUploaded(Context context) {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putBoolean("upload", true).commit();
    }

    public static final boolean isUploaded(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getBoolean("upload", false);
    }

    public static final void setLawyerId(String lawyerId) {
        AppContext.getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putString("lawyerId", lawyerId).commit();
    }

    public static final String getLawyerId() {
        return AppContext.getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString("lawyerId", "");
    }

    /**
     * A null value removes the key, so loadObject later returns null for it. apply writes in the
     * background, unlike the commit used by the other setters.
     */
    public static void saveObject(String key, Object value) {
        SharedPreferences prefs = AppContext.getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        if (value == null) {
            prefs.edit().remove(key).apply();
        } else {
            String json = JsonHelper.getInstance().toJson(value);
            prefs.edit().putString(key, json).apply();
        }
    }

    public static <T> T loadObject(String key, Class<T> clazz) {
        SharedPreferences prefs = AppContext.getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String json = prefs.getString(key, null);
        if (json != null) {
            // The class passed in must match what was saved. JSON for another type is parsed as
            // far as JsonHelper allows.
            return JsonHelper.getInstance().fromJson(json, clazz);
        } else {
            return null;
        }
    }

    public static final void setVersionCode(int code) {
        AppContext.getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putInt("versionCode", code).commit();
    }

    public static final int getVersionCode() {
        SharedPreferences prefs = AppContext.getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // contains separates a missing key from a stored 0. Both still return 0, and a value of
        // another type under this key makes getInt throw ClassCastException.
        if (prefs.contains("versionCode")) {
            return prefs.getInt("versionCode", 0);
        }
        return 0;
    }

    public static final void setVersionName(String name) {
        AppContext.getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putString("versionName", name).commit();
    }

    public static final String getVersionName() {
        SharedPreferences prefs = AppContext.getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        if (prefs.contains("versionName")) {
            return prefs.getString("versionName", "");
        }
        return "";
    }

    /**
     * The four methods below take any key and use the application context.
     */
    public static final void putString(String key, String value) {
        AppContext.getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    public static final String getString(String key) {
        SharedPreferences prefs = AppContext.getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // An absent key gives "". A non-String value stored under the key makes getString throw
        // ClassCastException.
        if (prefs.contains(key)) {
            return prefs.getString(key, "");
        }
        return "";
    }

    public static final void putBoolean(String key, boolean value) {
        AppContext.getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
    }

    public static final Boolean getBoolean(String key, boolean defValue) {
        SharedPreferences prefs = AppContext.getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        if (prefs.contains(key)) {
            return prefs.getBoolean(key, defValue);
        }
        return defValue;
    }
}
