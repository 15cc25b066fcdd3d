package app.paste.cards;

import android.content.Intent;
import android.os.Handler;
import android.view.View;

import pzy64.pastebin.Utils;

import pzy64.pastebin.PasteActivity;

/**
 * Opens the tapped search result after an 80 ms delay. Only the id and title are passed,
 * because a search result has no language to send.
 */
public class SearchResultClickListener implements View.OnClickListener {
    public final SearchResultAdapter.SearchResultHolder holder;

    public SearchResultClickListener(SearchResultAdapter.SearchResultHolder searchResultHolder) {
        holder = searchResultHolder;
    }

    @Override
    public void onClick(View v) {
        Utils.animateTap(v);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent i = new Intent(holder.itemView.getContext(), PasteActivity.class);
                i.putExtra("id", holder.pasteId.getText().toString());
                i.putExtra("title", holder.title.getText().toString());
                holder.itemView.getContext().startActivity(i);
            }
        }, 80);
    }
}
