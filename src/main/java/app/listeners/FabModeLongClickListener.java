/*
 * Long-press toggle for the create-paste button. It reads "FabMode" (false when absent), extends
 * the button if false or shrinks it if true, then stores the flipped value.
 */
package app.listeners;

import android.view.View;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

import pzy64.pastebin.BaseActivity;

public class FabModeLongClickListener implements View.OnLongClickListener {

    public final BaseActivity activity;

    public FabModeLongClickListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View view) {
        boolean fabExtendMode = activity.prefs.getBoolean("FabMode", false);
        ExtendedFloatingActionButton fab = activity.createPasteFab;
        if (!fabExtendMode) {
            fab.extend();
        } else {
            fab.shrink();
        }
        activity.prefs.edit().putBoolean("FabMode", !fabExtendMode).apply();
        // Returning true consumes the long press, so the view does not also deliver a normal
        // click.
        return true;
    }
}
