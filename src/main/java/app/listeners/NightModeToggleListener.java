/*
 * Flips night mode app-wide and relaunches the app to apply it. The new value goes both to the
 * "nightmod" preference and to the nightMode field of the application object, which must be a Main
 * instance for the casts to succeed.
 */
package app.listeners;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import androidx.appcompat.app.AppCompatDelegate;

import pzy64.pastebin.BaseActivity;
import pzy64.pastebin.Main;

public class NightModeToggleListener implements View.OnClickListener {

    public final BaseActivity activity;

    public NightModeToggleListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        int pos = BaseActivity.defaultPosition;
        SharedPreferences.Editor editor = activity.prefs.edit();
        boolean nightMode = ((Main) activity.getApplicationContext()).nightMode;
        editor.putBoolean("nightmod", !nightMode);
        ((Main) activity.getApplicationContext()).nightMode = !nightMode;
        editor.apply();
        //restart
        AppCompatDelegate.setDefaultNightMode(nightMode ? AppCompatDelegate.MODE_NIGHT_NO : AppCompatDelegate.MODE_NIGHT_YES);
        // The package's launch intent with CLEAR_TOP restarts from the entry activity, and finish
        // removes the current one.
        Intent mStartActivity = activity.getBaseContext().getPackageManager().getLaunchIntentForPackage(activity.getBaseContext().getPackageName());
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        activity.startActivity(mStartActivity);
        activity.finish();
    }
}
