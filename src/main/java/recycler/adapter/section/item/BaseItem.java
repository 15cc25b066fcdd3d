package recycler.adapter.section.item;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import recycler.adapter.section.ItemKind;

/**
 * One card of a sectioned list: it names its layout, makes the holder for an inflated view of it
 * and binds its data to that holder.
 */
public abstract class BaseItem {
    public final Context context;
    public final ItemKind kind;

    public BaseItem(Context context, ItemKind kind) {
        this.context = context;
        this.kind = kind;
    }

    public abstract int getLayoutId();

    public abstract RecyclerView.ViewHolder onCreateViewHolder(View view);

    public abstract void onBindViewHolder(Object holder, int position);
}
