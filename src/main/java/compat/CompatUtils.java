/*
 * Logs msg and throwable at error level under the CompatUtils tag.
 */
package compat;

import android.util.Log;

public class CompatUtils {
    public static void logError(String msg, Throwable throwable) {
        Log.e("CompatUtils", msg, throwable);
    }
}
