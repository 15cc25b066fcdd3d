/*
 * Keeps the activity so that onClick can start a VIEW intent for the store listing. The listing is
 * addressed by the app's own package name, so it follows whichever package is installed.
 */
package app.listeners;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import pzy64.pastebin.BaseActivity;

/**
 * Opens the app's store page from the drawer header's new-version view.
 */
public class NewVersionListener implements View.OnClickListener {

    public final BaseActivity activity;

    public NewVersionListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
    }
}
