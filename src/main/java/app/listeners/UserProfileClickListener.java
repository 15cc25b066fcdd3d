/*
 * Click handler that opens UserActivity, passing the host task's outer activity's author, read at
 * click time, as the "link" extra.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;

import pzy64.pastebin.PasteActivity;
import pzy64.pastebin.UserActivity;

public class UserProfileClickListener implements View.OnClickListener {

    public final PasteActivity.FetchAuthorTask host;

    public UserProfileClickListener(PasteActivity.FetchAuthorTask host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(host.outer, UserActivity.class);
        intent.putExtra("link", host.outer.author);
        host.outer.startActivity(intent);
    }
}
