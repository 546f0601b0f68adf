/*
 * Forwards each public call to the matching android.util.Log method under one fixed tag. A second,
 * private path finds the first stack frame outside this class. It tags the line with that caller's
 * outermost enclosing class and appends the caller's own class, method and source line to the
 * message. println then maps the priority to a Log call, writing debug and verbose messages at
 * info level with a marker prefix.
 */
package sollemex.library.logging;

import android.util.Log;

import java.util.Locale;

public class Logger {
    /**
     * Every public method logs under this single tag, whatever class calls it.
     */
    private static String TAG = "2wzone";

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void info(String message, Throwable tr) {
        Log.i(TAG, message, tr);
    }

    public static void verbose(String message) {
        Log.v(TAG, message);
    }

    public static void verbose(String message, Throwable tr) {
        Log.v(TAG, message, tr);
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void debug(String message, Throwable tr) {
        Log.d(TAG, message, tr);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }

    public static void error(String message, Throwable tr) {
        Log.e(TAG, message, tr);
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }

    public static void warn(String message, Throwable tr) {
        Log.w(TAG, message, tr);
    }

    public static void warn(Throwable tr) {
        // The message is null here, so only the throwable is reported.
        Log.w(TAG, null, tr);
    }

    public static void wtf(String message) {
        Log.wtf(TAG, message);
    }

    public static void wtf(String message, Throwable tr) {
        Log.wtf(TAG, message, tr);
    }

    public static void wtf(Throwable tr) {
        Log.wtf(TAG, null, tr);
    }

    /**
     * Returns the first frame from index 2 whose class is not Logger, or null if every remaining
     * frame belongs to Logger.
     */
    private static StackTraceElement getCallerElement() {
        StackTraceElement[] elements = Thread.currentThread().getStackTrace();
        //0: getStackTrace; 1: getCallerElement; then skip this class's own frames
        for (int i = 2; i < elements.length; i++) {
            if (!elements[i].getClassName().equals(Logger.class.getName())) {
                return elements[i];
            }
        }
        return null;
    }

    private static void logWithCaller(int priority, String message, Throwable throwable) {
        StackTraceElement element = getCallerElement();
        Class<?> clazz = null;
        try {
            clazz = Class.forName(element.getClassName());
        } catch (ClassNotFoundException e) {
        }
        // This keeps the caller's own simple name, which may be an inner class, before the loop
        // below walks outward to the top-level class.
        String tag = clazz.getSimpleName();
        Class<?> enclosing;
        while ((enclosing = clazz.getEnclosingClass()) != null) {
            clazz = enclosing;
        }
        println(priority, clazz.getSimpleName(),
                String.format(Locale.getDefault(), "%s(%s.%s:%d)", message, tag, element.getMethodName(),
                        element.getLineNumber()), throwable);
    }

    private static void println(int priority, String tag, String message, Throwable throwable) {
        switch (priority) {
            case Log.ERROR:
                Log.e(tag, message, throwable);
                break;
            case Log.ASSERT:
                Log.wtf(tag, message, throwable);
                break;
            case Log.INFO:
                Log.i(tag, message, throwable);
                break;
            case Log.WARN:
                Log.w(tag, message, throwable);
                break;
            case Log.DEBUG:
                // Debug and verbose messages are written at info level and marked with [D] or [V].
                // A priority outside these six cases logs nothing.
                Log.i(tag, "[D]" + message, throwable);
                break;
            case Log.VERBOSE:
                Log.i(tag, "[V]" + message, throwable);
                break;
        }
    }
}
