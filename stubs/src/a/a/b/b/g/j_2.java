package a.a.b.b.g;

import android.app.Activity;

/**
 * Stand-in for the ad SDK's start-up call (an ad service is not rebuilt): there is nothing to
 * start.
 */
public class j_2 {

    public static void r(Activity activity) {
    }
}
