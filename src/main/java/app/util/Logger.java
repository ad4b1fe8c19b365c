package app.util;

import android.util.Log;

/**
 * Logs under the owning class's simple name; the no-argument calls log the calling method and line.
 */
public class Logger {
    public final String tag;

    public Logger(Class<?> owner) {
        tag = owner.getSimpleName();
    }

    public void log() {
        Log.i(tag, caller());
    }

    public void debug() {
        Log.d(tag, caller());
    }

    public static String caller() {
        StackTraceElement element = new Throwable().getStackTrace()[2];
        return element.getMethodName() + ":" + element.getLineNumber();
    }
}
