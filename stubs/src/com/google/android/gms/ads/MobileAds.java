package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the ad SDK's start-up call (an ad service is not rebuilt): there is nothing to
 * start.
 */
public class MobileAds {

    /**
     * Empty here, while the SDK's initialize starts its services.
     */
    public static void initialize(Context context) {
    }
}
