package com.google.android.gms.ads;

/**
 * Stand-in for the ad SDK's ad request (an ad service is not rebuilt), made by its Builder.
 */
public class AdRequest {
    /**
     * Keeps nothing from the builder, unlike the SDK's request, which carries the builder's
     * settings.
     */
    AdRequest(Builder builder) {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
