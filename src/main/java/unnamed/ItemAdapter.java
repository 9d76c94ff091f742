/*
 * Shows a list of arbitrary items in a RecyclerView. Every row is inflated from the one layout
 * given to the constructor, and each subclass's bindItem fills it. setItems replaces the whole
 * list and redraws every row.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of items shown in rows of one layout; subclasses fill a row from its item.
 */
public abstract class ItemAdapter extends RecyclerView.Adapter<ViewHolder2> {
    private final int layoutId;
    private final List<Object> items = new ArrayList<>();

    protected ItemAdapter(int layoutId) {
        this.layoutId = layoutId;
    }

    protected abstract void bindItem(ViewHolder2 viewHolder, Object item);

    public void setItems(List<?> newItems) {
        // The items are copied into the adapter's own list, so the caller may change theirs
        // afterwards without affecting the rows. A null list throws.
        items.clear();
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder2 onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder2(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder2 holder, int position) {
        bindItem(holder, items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
