/*
 * On a long press of a search-result card, copies the paste's pastebin.com link to the clipboard
 * and shows a snackbar whose Share action sends the link with the title as subject. The views and
 * the context all come from the holder the listener was built with.
 */
package app.paste.cards;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import pzy64.pastebin.Utils;

import com.google.android.material.snackbar.Snackbar;

public class SearchResultLongClickListener implements View.OnLongClickListener {

    public final SearchResultAdapter.SearchResultHolder holder;

    public SearchResultLongClickListener(SearchResultAdapter.SearchResultHolder searchResultHolder) {
        holder = searchResultHolder;
    }

    @Override
    public boolean onLongClick(View v) {
        Utils.animateTap(v);
        // Final and read once, so Share uses the id from the long press even if the holder is
        // rebound later.
        final String id = holder.pasteId.getText().toString();
        Snackbar.make(holder.card, "Link copied to Clipboard", Snackbar.LENGTH_SHORT)
                .setAction("Share", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(Intent.ACTION_SEND);
                        i.setType("text/plain");
                        i.putExtra(Intent.EXTRA_SUBJECT, holder.title.getText().toString());
                        i.putExtra(Intent.EXTRA_TEXT, "https://pastebin.com/" + id);
                        holder.itemView.getContext().startActivity(Intent.createChooser(i, "Share"));
                    }
                })
                .show();
        ClipboardManager myClipboard = (ClipboardManager) holder.itemView.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        myClipboard.setPrimaryClip(ClipData.newPlainText(id, "https://pastebin.com/" + id));
        // Returning true consumes the press, so SearchResultClickListener does not also open the
        // paste.
        return true;
    }
}
