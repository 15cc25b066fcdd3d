/*
 * Positions are counted across sections in map order: item walks the lists subtracting each size,
 * and getItemCount sums the sizes. getItemViewType hands out view types lazily and keeps the first
 * item of each new class as a prototype. onCreateViewHolder later asks that prototype for the
 * layout and the holder, while onBindViewHolder lets the item at the position bind. Every change
 * is reported to RecyclerView straight away.
 */
package recycler.adapter.section;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import recycler.adapter.section.item.BaseItem;

/**
 * RecyclerView adapter over sections of items, shown section after section in the order they were
 * first used. Each item class is one view type; an item inflates its layout for its own holder and
 * binds it.
 */
public class SectionedAdapter<S extends SectionKind, I extends ItemKind>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * LinkedHashMap keeps sections in the order of their first insertion; a section removed by
     * clearSection and then used again moves to the end.
     */
    public final Map<S, List<BaseItem>> sections = new LinkedHashMap<>();
    /** One item of each class seen, its index being that class's view type. */
    public final List<BaseItem> types = new ArrayList<>();

    /** Appends item to the end of section. */
    public void add(S section, BaseItem item) {
        List<BaseItem> items = sections.get(section);
        if (items == null) {
            items = new ArrayList<>();
            sections.put(section, items);
        }
        items.add(item);
        notifyDataSetChanged();
    }

    /** Removes every item of every section. */
    public void clear() {
        sections.clear();
        notifyDataSetChanged();
    }

    /** Removes every item of one section. */
    public void clearSection(S section) {
        sections.remove(section);
        notifyDataSetChanged();
    }

    /** Removes the item at position. */
    public void remove(int position) {
        BaseItem item = item(position);
        for (List<BaseItem> items : sections.values()) {
            // Each section's list drops an equal item. A list left empty stays in the map, so the
            // section keeps its place.
            items.remove(item);
        }
        notifyItemRemoved(position);
    }

    public BaseItem item(int position) {
        for (List<BaseItem> items : sections.values()) {
            // With sections of 2 and 3 items, position 3 skips the first list (3 is not below 2,
            // leaving 1) and returns item 1 of the second list.
            if (position < items.size()) {
                return items.get(position);
            }
            position -= items.size();
        }
        throw new IndexOutOfBoundsException("position " + position);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (List<BaseItem> items : sections.values()) {
            count += items.size();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        BaseItem item = item(position);
        // Types match by exact class, so each subclass gets its own type. Example: the first X
        // item gives 0, a Y item then gives 1, and later X items give 0 again.
        for (int type = 0; type < types.size(); type++) {
            if (types.get(type).getClass() == item.getClass()) {
                return type;
            }
        }
        // This class only ever adds to types, and clear leaves it alone, so type numbers stay
        // stable for the adapter's life.
        types.add(item);
        return types.size() - 1;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType comes from getItemViewType, so all items of one class must share this
        // prototype's layout and holder.
        BaseItem item = types.get(viewType);
        return item.onCreateViewHolder(LayoutInflater.from(parent.getContext()).inflate(item.getLayoutId(), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        item(position).onBindViewHolder(holder, position);
    }
}
