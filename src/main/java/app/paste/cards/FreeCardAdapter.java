/*
 * Static card with the free_card layout and no data: binding does nothing and the holder keeps no
 * views.
 */
package app.paste.cards;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import pzy64.pastebin.R;
import recycler.adapter.section.item.BaseItem;

public class FreeCardAdapter extends BaseItem {
    public FreeCardAdapter(Activity context) {
        super(context, CardType.FREECARD);
    }

    @Override
    public int getLayoutId() {
        return R.layout.free_card;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(View view) {
        return new FreeCardHolder(view);
    }

    /**
     * There is nothing to bind, so the card shows exactly what its layout holds and no animation
     * is run.
     */
    @Override
    public void onBindViewHolder(Object holder, int position) {
    }
    
    public static class FreeCardHolder extends RecyclerView.ViewHolder {
        public FreeCardHolder(View itemView) {
            super(itemView);
        }
    }
}
