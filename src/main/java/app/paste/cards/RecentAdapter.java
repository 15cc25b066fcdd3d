/*
 * Shows a recently viewed paste as a card with its title, id, language and time. onBindViewHolder
 * copies the RecentPaste fields into the holder's TextViews. A tap opens PasteActivity with the
 * id, title and language read back from them, and a long press copies the paste link and offers to
 * share it.
 */
package app.paste.cards;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import pzy64.pastebin.Utils;

import com.google.android.material.snackbar.Snackbar;

import app.model.RecentPaste;
import recycler.adapter.section.item.BaseItem;
import pzy64.pastebin.PasteActivity;
import pzy64.pastebin.R;

/**
 * Card for a recently viewed paste. Its holders use the activity of the screen that made the list.
 */
public class RecentAdapter extends BaseItem {

    public RecentPaste paste;
    public Activity activity;

    public RecentAdapter(Activity activity, RecentPaste paste) {
        super(activity, CardType.RECENT);
        this.activity = activity;
        this.paste = paste;
    }

    @Override
    public int getLayoutId() {
        return R.layout.recent_card;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(View order) {
        return new RecentHolder(order);
    }

    @Override
    public void onBindViewHolder(Object holder, int position) {
        // Every field is written on each bind, so a reused holder shows only this card's values
        // and its listeners act on this paste.
        RecentHolder viewHolder = (RecentHolder) holder;
        viewHolder.title.setText(paste.title);
        viewHolder.pasteId.setText(paste.pasteId);
        viewHolder.language.setText(paste.language);
        viewHolder.time.setText(paste.time);
        Utils.animateCard(viewHolder);
    }

    /**
     * A holder is bound to other cards than the one that made it, so its listeners read the id,
     * title and language from the bound TextViews.
     */
    public class RecentHolder extends RecyclerView.ViewHolder {

        public TextView title, pasteId, language, time;
        public View card;

        public RecentHolder(View view) {
            super(view);

            title = view.findViewById(R.id.paste_title);
            pasteId = view.findViewById(R.id.id);
            language = view.findViewById(R.id.lang);
            time = view.findViewById(R.id.time);
            card = view.findViewById(R.id.card);

            card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.animateTap(v);
                    // Posted 80 ms later so the tap animation starts before PasteActivity opens;
                    // unlike MyPasteAdapter2's card, no "logged" extra is sent.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent i = new Intent(activity, PasteActivity.class);
                            i.putExtra("id", pasteId.getText().toString());
                            i.putExtra("title", title.getText().toString());
                            i.putExtra("lang", language.getText().toString());
                            activity.startActivity(i);
                        }
                    }, 80);
                }
            });
            card.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    Utils.animateTap(v);
                    // Final so the Share listener can capture it; it keeps the id from the moment
                    // of the long press even if the holder is rebound.
                    final String id = pasteId.getText().toString();
                    Snackbar.make(card, "Link copied to Clipboard", Snackbar.LENGTH_SHORT)
                            .setAction("Share", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent i = new Intent(Intent.ACTION_SEND);
                                    i.setType("text/plain");
                                    i.putExtra(Intent.EXTRA_SUBJECT, title.getText().toString());
                                    i.putExtra(Intent.EXTRA_TEXT, "https://pastebin.com/" + id);
                                    activity.startActivity(Intent.createChooser(i, "Share"));
                                }
                            })
                            .show();
                    ClipboardManager myClipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    // The copy happens whether or not Share is tapped, with the bare id as the
                    // clip label; returning true consumes the press so no tap follows.
                    myClipboard.setPrimaryClip(ClipData.newPlainText(id, "https://pastebin.com/" + id));
                    return true;
                }
            });
        }
    }
}
