/*
 * Briefly extends the create-paste button, then shrinks it two seconds later and records
 * "FabInitialMessage" as true in the activity's preferences.
 */
package app.listeners;

import android.os.Handler;

import pzy64.pastebin.BaseActivity;

public class FabInitialRunnable implements Runnable {

    public final BaseActivity activity;

    public FabInitialRunnable(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.createPasteFab.extend();
        // A no-argument Handler binds to the calling thread's Looper, so run must execute on a
        // thread that has one.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                activity.createPasteFab.shrink();
                activity.prefs.edit().putBoolean("FabInitialMessage", true).apply();
            }
        }, 2000);
    }
}
