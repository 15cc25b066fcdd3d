/*
 * Click handler that starts RenderActivity, passing the host task's outer activity's source text
 * as the "content" extra. The source is read at click time, so later changes to it are picked up.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;

import pzy64.pastebin.DownloadedActivity;
import pzy64.pastebin.RenderActivity;

public class DownloadedRenderClickListener implements View.OnClickListener {

    public final DownloadedActivity.LoadContentTask host;

    public DownloadedRenderClickListener(DownloadedActivity.LoadContentTask host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(host.outer, RenderActivity.class);
        intent.putExtra("content", host.outer.source);
        host.outer.startActivity(intent);
    }
}
