/*
 * SectionedAdapter drives the three methods: getLayoutId and onCreateViewHolder on the first item
 * of each class, and onBindViewHolder on every item, with its holder and adapter position.
 */
package recycler.adapter.section.item;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import recycler.adapter.section.ItemKind;

/**
 * One card of a sectioned list, made for a screen's context as a kind of item: it names its layout,
 * makes the holder for an inflated view of it and binds its data to that holder.
 */
public abstract class BaseItem {

    public BaseItem(Context context, ItemKind kind) {
    }

    public abstract int getLayoutId();

    public abstract RecyclerView.ViewHolder onCreateViewHolder(View view);

    public abstract void onBindViewHolder(Object holder, int position);
}
