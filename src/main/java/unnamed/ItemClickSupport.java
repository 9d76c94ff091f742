/*
 * Makes RecyclerView rows clickable without adapter code. addTo returns the single instance kept
 * for a RecyclerView, which sets one shared click listener on each child as it is attached. That
 * listener forwards the click with the child's holder and adapter position. Set the item listener
 * before rows attach: children attached while none is set get no click listener until a later
 * attach. removeFrom stops wiring new children but leaves listeners already set on existing ones.
 */
package unnamed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Item clicks for a RecyclerView: each child view gets a click listener as it is attached, which
 * reports the child's holder and adapter position.
 */
public class ItemClickSupport {

    /**
     * One instance per RecyclerView. Weak keys let a RecyclerView go; the instance holds none.
     */
    private static final Map<RecyclerView, ItemClickSupport> SUPPORTS = new WeakHashMap<>();

    private ItemClickListener listener;

    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The parent check skips a view that is no longer a RecyclerView child. Clearing the
            // item listener later makes clicks on wired rows do nothing.
            if (listener != null && v.getParent() instanceof RecyclerView) {
                RecyclerView recyclerView = (RecyclerView) v.getParent();
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(v);
                listener.onItemClick(recyclerView, holder, holder.getAdapterPosition(), v);
            }
        }
    };

    private final RecyclerView.OnChildAttachStateChangeListener attachListener =
            new RecyclerView.OnChildAttachStateChangeListener() {
                @Override
                public void onChildViewAttachedToWindow(View view) {
                    if (listener != null) {
                        view.setOnClickListener(onClickListener);
                    }
                }

                @Override
                public void onChildViewDetachedFromWindow(View view) {
                }
            };

    private ItemClickSupport(RecyclerView recyclerView) {
        SUPPORTS.put(recyclerView, this);
        recyclerView.addOnChildAttachStateChangeListener(attachListener);
    }

    public static ItemClickSupport addTo(RecyclerView view) {
        ItemClickSupport support = SUPPORTS.get(view);
        // Construction registers the instance in SUPPORTS, so a second addTo for the same view
        // returns it instead of adding another attach listener.
        if (support == null) {
            support = new ItemClickSupport(view);
        }
        return support;
    }

    public static ItemClickSupport removeFrom(RecyclerView view) {
        ItemClickSupport support = SUPPORTS.remove(view);
        if (support != null) {
            view.removeOnChildAttachStateChangeListener(support.attachListener);
        }
        return support;
    }

    public ItemClickSupport setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
        return this;
    }

    public interface ItemClickListener {
        /**
         * position is the holder's adapter position, -1 when it has none.
         */
        void onItemClick(RecyclerView recyclerView, RecyclerView.ViewHolder holder, int position, View v);
    }
}
