/*
 * Binds one PasteInfo to a card showing its title, language, visibility and key. The holder wires
 * a tap to open the paste, a long press to copy its link, and the delete icon to remove it. Each
 * of those listeners reads the values back from the holder's text views rather than from the
 * PasteInfo.
 */
package app.paste.cards;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import pzy64.pastebin.Utils;

import app.model.PasteInfo;
import pzy64.pastebin.R;
import recycler.adapter.section.item.BaseItem;

/**
 * Card for one of the user's pastes. The open, copy and delete listeners use the card's own
 * activity, through the view they get, for intents, dialogs and services.
 */
public class MyPasteAdapter extends BaseItem {

    public Activity activity;
    public PasteInfo paste;

    public MyPasteAdapter(Activity context, PasteInfo paste) {
        super(context, CardType.MYPASTE_ALL);
        activity = context;
        this.paste = paste;
    }

    @Override
    public int getLayoutId() {
        return R.layout.my_paste_all_card;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(View view) {
        return new MyPasteCardHolder(view);
    }

    @Override
    public void onBindViewHolder(Object holder, int position) {
        final MyPasteCardHolder h = (MyPasteCardHolder) holder;
        h.title.setText(paste.title);
        h.lang.setText(paste.language);
        h.visibility.setText(paste.visibility);
        // The key goes into the id view, which is what the open, copy and delete listeners take as
        // the paste's id.
        h.id.setText(paste.key);
        Utils.animateCard(h);
    }

    public static class MyPasteCardHolder extends RecyclerView.ViewHolder {
        public TextView title, lang, visibility, id;
        public ImageView deleteButton;
        public View card;

        public MyPasteCardHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.paste_title);
            lang = itemView.findViewById(R.id.lang);
            visibility = itemView.findViewById(R.id.visibility);
            id = itemView.findViewById(R.id.id);
            deleteButton = itemView.findViewById(R.id.delete);
            card = itemView.findViewById(R.id.card);
            // Listeners are attached once per holder, not per bind. Because they read the views at
            // event time, a recycled holder acts on whichever paste is currently bound.
            card.setOnClickListener(new OpenPasteClickListener(this));
            card.setOnLongClickListener(new CopyLinkLongClickListener(this));
            deleteButton.setOnClickListener(new DeletePasteClickListener(this));

        }
    }
}
