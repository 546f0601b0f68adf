package sollemex.library.utils;

import com.google.gson.Gson;

/**
 * One shared Gson under the three names its callers use.
 */
public class JsonHelper {
    private static final Gson GSON = new Gson();

    public static Gson get() {
        return GSON;
    }

    public static Gson getGson() {
        return GSON;
    }

    public static Gson getInstance() {
        return GSON;
    }
}
