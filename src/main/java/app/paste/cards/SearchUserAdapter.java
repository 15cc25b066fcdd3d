/*
 * Shows one user search result as a card in a sectioned RecyclerView and wires its gestures. The
 * item is tagged CardType.SEARCH_RESULT_USER and uses the search_res_card_user layout.
 * onBindViewHolder copies the PastePreview's title, content and pasteId into the holder's views. A
 * tap opens UserActivity for the shown id; a long press copies a pastebin.com/u/ link for it and
 * offers to share it.
 */
package app.paste.cards;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import pzy64.pastebin.Utils;

import com.google.android.material.snackbar.Snackbar;

import app.model.PastePreview;

import pzy64.pastebin.R;
import pzy64.pastebin.UserActivity;
import recycler.adapter.section.item.BaseItem;

public class SearchUserAdapter extends BaseItem {

    public Activity activity;
    public PastePreview user;

    public SearchUserAdapter(Activity activity, PastePreview user) {
        super(activity, CardType.SEARCH_RESULT_USER);
        this.activity = activity;
        this.user = user;
    }

    @Override public int getLayoutId() {
        return R.layout.search_res_card_user;
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(View view) {
        return new UserViewHolder(view);
    }

    /**
     * The cast holds because onCreateViewHolder always builds a UserViewHolder for this item.
     */
    @Override public void onBindViewHolder(Object holder, int p) {
        final UserViewHolder viewHolder = (UserViewHolder) holder;
        viewHolder.title.setText(user.title);
        viewHolder.content.setText(user.content);
        viewHolder.id.setText(user.pasteId);
        Utils.animateCard(viewHolder);
    }

    /**
     * An inner class, so its listeners can reach the adapter's activity. They read the id back
     * from the TextView when the gesture happens, so they use the value last bound.
     */
    public class UserViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public View card;
        public TextView content;
        public TextView id;

        public UserViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.paste_title);
            content = view.findViewById(R.id.content);
            id = view.findViewById(R.id.id);
            card = view.findViewById(R.id.card);
            card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    Utils.animateTap(view);
                    // Opens the activity 80 ms after the tap animation starts, passing the id text
                    // under the "link" extra.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(activity, UserActivity.class);
                            intent.putExtra("link", id.getText());
                            activity.startActivity(intent);
                        }
                    }, 80);
                }
            });
            card.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Utils.animateTap(v);
                    final String s = id.getText().toString();
                    Snackbar.make(card, "Link copied to Clipboard", Snackbar.LENGTH_SHORT).setAction("Share", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_SUBJECT, title.getText().toString());
                            shareIntent.putExtra(Intent.EXTRA_TEXT, "https://pastebin.com/u/" + s);
                            activity.startActivity(Intent.createChooser(shareIntent, "Share"));
                        }

                    }).show();
                    ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(activity.CLIPBOARD_SERVICE);
                    // The clip's label is the bare id and its text is the full link.
                    ClipData clipData = ClipData.newPlainText(s, "https://pastebin.com/u/" + s);
                    clipboardManager.setPrimaryClip(clipData);

                    // Returning true consumes the long press, so the tap listener does not also
                    // fire.
                    return true;
                }

            });
        }

    }

}
