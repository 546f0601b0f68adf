package sollemex.library.utils;

import android.content.Context;

/**
 * Holds the application context for code that has no Context of its own. The Application calls
 * init in its onCreate.
 */
public class AppContext {
    private static Context context;

    public static void init(Context context) {
        AppContext.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
