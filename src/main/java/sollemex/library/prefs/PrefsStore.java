/*
 * Static wrapper over one private SharedPreferences file named "data", looked up through
 * AppContext on every call. Primitives use the matching typed getters and setters. Objects and
 * lists are stored as Gson JSON strings, so getObject and getList read back what putObject wrote
 * under the same key. Passing null to any setter removes the key rather than storing a value.
 * Writes use apply(), which updates memory at once and saves to disk in the background.
 */
package sollemex.library.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.reflect.TypeToken;

import sollemex.library.utils.AppContext;
import sollemex.library.utils.JsonHelper;

import java.util.List;

public class PrefsStore {

    public static final String PREFS_NAME = "data";

    public static <T> List<T> getList(String key, TypeToken<List<T>> type) {
        // A null default tells an absent key apart from stored JSON; absent yields null rather
        // than an empty list.
        String json = getString(key, null);
        if (json != null) {
            // The TypeToken carries the element type that erasure removes, so Gson builds elements
            // of T instead of generic maps.
            return JsonHelper.getGson().fromJson(json, type.getType());
        }
        return null;
    }

    public static void putList(String key, List<?> list) {
        // Lists take the same JSON path as objects, so a null list also removes the key.
        putObject(key, list);
    }

    public static <T> T getObject(String key, Class<T> cls) {
        String json = getString(key, null);
        if (json != null) {
            return JsonHelper.getGson().fromJson(json, cls);
        }
        return null;
    }

    public static void putObject(String key, Object object) {
        SharedPreferences prefs = AppContext.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (object == null) {
            // After removal, getObject and getList return null for this key.
            prefs.edit().remove(key).apply();
        } else {
            String json = JsonHelper.getGson().toJson(object);
            prefs.edit().putString(key, json).apply();
        }
    }

    public static String getString(String key, String defaultValue) {
        SharedPreferences prefs = AppContext.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getString(key, defaultValue);
    }

    public static void putString(String key, String value) {
        SharedPreferences prefs = AppContext.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (value == null) {
            prefs.edit().remove(key).apply();
        } else {
            prefs.edit().putString(key, value).apply();
        }
    }

    public static int getInt(String key, int defaultValue) {
        SharedPreferences prefs = AppContext.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // SharedPreferences throws ClassCastException when the key holds another type, so each key
        // must keep one type.
        return prefs.getInt(key, defaultValue);
    }

    public static void putInt(String key, Integer value) {
        SharedPreferences prefs = AppContext.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // The boxed parameter lets null mean removal; a later getInt then returns its default.
        if (value == null) {
            prefs.edit().remove(key).apply();
        } else {
            prefs.edit().putInt(key, value).apply();
        }
    }

    public static long getLong(String key, long defaultValue) {
        SharedPreferences prefs = AppContext.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getLong(key, defaultValue);
    }

    public static void putLong(String key, Long value) {
        SharedPreferences prefs = AppContext.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (value == null) {
            prefs.edit().remove(key).apply();
        } else {
            prefs.edit().putLong(key, value).apply();
        }
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        SharedPreferences prefs = AppContext.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getBoolean(key, defaultValue);
    }

    public static void putBoolean(String key, Boolean value) {
        SharedPreferences prefs = AppContext.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (value == null) {
            prefs.edit().remove(key).apply();
        } else {
            prefs.edit().putBoolean(key, value).apply();
        }
    }
}
