package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the ad SDK's banner (an ad service is not rebuilt): a plain grey box that shows
 * "Ad" once a request is loaded into it.
 */
public class AdView extends TextView {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.BLACK);
    }

    /** Loads an ad for the request: the stand-in shows its placeholder. */
    public void loadAd(AdRequest request) {
        // Sets fixed text at once, while the SDK's banner fetches an ad over the network.
        setText("Ad");
    }
}
