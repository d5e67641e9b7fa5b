package common;

import android.util.Log;

/**
 * Reports exceptions; there is no reporting backend, so reports go to the log.
 */
public final class ErrorReporter {
    private static ErrorReporter instance;

    public static synchronized ErrorReporter getInstance() {
        if (instance == null) {
            instance = new ErrorReporter();
        }
        return instance;
    }

    public void reportException(Throwable throwable, String tag, String data, boolean fatal) {
        Log.e(tag, data, throwable);
    }
}
