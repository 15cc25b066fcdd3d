/*
 * Shows one search result as a card with its title, a content snippet and the paste id.
 * onBindViewHolder writes the PastePreview fields into the holder's TextViews, and the holder
 * gives itself to a click and a long-click listener that read those views back when they fire.
 */
package app.paste.cards;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import pzy64.pastebin.Utils;

import app.model.PastePreview;
import recycler.adapter.section.item.BaseItem;
import pzy64.pastebin.R;

/**
 * Card for one search result. SearchResultClickListener and SearchResultLongClickListener use the
 * card's own activity, through its view.
 */
public class SearchResultAdapter extends BaseItem {

    public PastePreview result;
    public Activity activity;

    public SearchResultAdapter(Activity activity, PastePreview result) {
        super(activity, CardType.SEARCH_RESULT_CONTENT);
        this.activity = activity;
        this.result = result;
    }

    @Override
    public int getLayoutId() {
        return R.layout.search_res_card;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(View itemView) {
        return new SearchResultHolder(itemView);
    }

    @Override
    public void onBindViewHolder(Object holder, int position) {
        // A reused holder keeps its listeners, so rewriting the views here is all that makes them
        // act on the new result.
        SearchResultHolder viewHolder = (SearchResultHolder) holder;
        viewHolder.title.setText(result.title);
        viewHolder.content.setText(result.content);
        viewHolder.pasteId.setText(result.pasteId);
        Utils.animateCard(viewHolder);
    }

    /**
     * Static, so it holds no adapter reference; its listeners reach a context only through
     * itemView.
     */
    public static class SearchResultHolder extends RecyclerView.ViewHolder {

        public TextView title, content, pasteId;
        public View card;

        SearchResultHolder(View view) {
            super(view);

            title = view.findViewById(R.id.paste_title);
            content = view.findViewById(R.id.content);
            pasteId = view.findViewById(R.id.id);
            card = view.findViewById(R.id.card);
            card.setOnClickListener(new SearchResultClickListener(this));
            card.setOnLongClickListener(new SearchResultLongClickListener(this));
        }
    }
}
