package a.a.b.b.g;

import android.app.Activity;

/**
 * Stand-in for the ad SDK's start-up call (an ad service is not rebuilt): it only notes that the
 * SDK was started.
 */
public class j_2 {
    public static boolean started;

    public static void r(Activity activity) {
        started = true;
    }
}
