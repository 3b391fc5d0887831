/*
 * Wraps android.util.Log with one tag so that all app logs can be filtered together. httpLogger
 * writes HTTP lines at debug level under that tag with "-http" appended, for use with
 * HttpInterceptor.
 */
package unnamed;

import android.util.Log;

public class AppLog {
    private static final String TAG = "hongbao";

    public static final HttpInterceptor.Logger httpLogger = message -> Log.d(TAG + "-http", message);

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }
}
