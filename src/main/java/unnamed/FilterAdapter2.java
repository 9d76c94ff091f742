/*
 * Shows the filter presets as tappable tiles in a RecyclerView and tracks a single selected
 * position. Position 0 is drawn as an origin tile with its own icon, and other positions show a
 * thumbnail inside a card. Each bound row stores its item as the view's tag. A click reads that
 * tag, moves the selection, rebinds the old and new rows, and reports the item to the listener.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.collagemaker.CollageMakerApplication;
import com.jalralin.collagemaker.widget.CircularProgressView;
import com.torsavia.glitchvideo.utils.widget.CheckableLayout;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

public class FilterAdapter2 extends RecyclerView.Adapter implements View.OnClickListener {
    private final GlitchItem[] items;
    /**
     * Starts at 0, so the origin tile is selected until another item is chosen.
     */
    private int selectedPosition;
    private OnItemClickListener listener;

    class FilterViewHolder extends RecyclerView.ViewHolder {
        AppCompatImageView thumbnailImage;
        AppCompatImageView originImage;
        AppCompatImageView flagIcon;
        CheckableLayout checkableLayout;
        CardView cardView;

        FilterViewHolder(View itemview) {
            super(itemview);
            // Only the views kept in fields are used when binding; the other lookups keep no
            // result.
            this.thumbnailImage = itemview.findViewById(R.id.k7);
            this.originImage = itemview.findViewById(R.id.k8);
            CircularProgressView circularP = itemview.findViewById(R.id.ly);
            itemview.findViewById(R.id.lz);
            this.flagIcon = itemview.findViewById(R.id.ok);
            itemview.findViewById(R.id.z2);
            itemview.findViewById(R.id.n0);
            itemview.findViewById(R.id.pb);
            this.checkableLayout = itemview.findViewById(R.id.h8);
            this.cardView = itemview.findViewById(R.id.gw);


        }
    }

    public interface OnItemClickListener {
        void onItemClick(GlitchItem filter, int align, float selected);
    }

    public FilterAdapter2(OnItemClickListener clickListener) {
        this.listener = clickListener;
        // The adapter holds the static preset array itself, so positions written during binding
        // are visible to every user of that array.
        this.items = FilterPresets2.filters;
    }

    @Override
    public int getItemCount() {
        return this.items.length;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewholder, int onePositionItem) {
        FilterViewHolder filterholder = ((FilterViewHolder) viewholder);
        GlitchItem item = this.items[onePositionItem];
        // Each bind records the item's current adapter position on the shared item.
        item.position = onePositionItem;
        // The highlighted background is used only for a selected tile other than 0; the origin
        // tile instead signals selection by swapping its icon below.
        filterholder.checkableLayout.setBackground(CollageMakerApplication.getContext().getResources().getDrawable(this.selectedPosition == onePositionItem && onePositionItem != 0 ? R.drawable.e0 : R.drawable.dz));
        filterholder.checkableLayout.setChecked(this.selectedPosition == onePositionItem);
        if (0 == onePositionItem) {
            filterholder.originImage.setVisibility(View.VISIBLE);
            filterholder.thumbnailImage.setVisibility(View.GONE);
            filterholder.cardView.setVisibility(View.GONE);
            filterholder.originImage.setImageResource(selectedPosition == 0 ? R.drawable.xr : R.drawable.xq);
        } else {
            filterholder.originImage.setVisibility(View.GONE);
            filterholder.thumbnailImage.setVisibility(View.VISIBLE);
            filterholder.cardView.setVisibility(View.VISIBLE);
            // An item with id 0 sets resource 0, which leaves the thumbnail empty.
            filterholder.thumbnailImage.setImageResource(item.id == 0 ? 0 : item.thumbnailRes);
        }

        filterholder.flagIcon.setVisibility(FilterFactory.hasFlag(item.id) ?
                View.VISIBLE : View.GONE);
        // The tag is how onClick finds the item for a tapped row.
        filterholder.itemView.setTag(item);

    }

    public int getSelectedPosition() {
        return this.selectedPosition;
    }

    @Override
    public void onClick(View view) {
        GlitchItem item = (GlitchItem) view.getTag();
        if (item != null) {
            select(item);
            // The listener receives the tapped view's width and its x position.
            this.listener.onItemClick(item, view.getWidth(), view.getX());
        }
    }

    public void select(GlitchItem item) {
        if (item != null) {
            int newpos = androidx.core.app.c.a(this.items, item, false);
            // Only an actual change rebinds rows, and both the old and new rows are refreshed so
            // their highlight updates; moving from 2 to 5 notifies rows 2 and 5.
            if (this.selectedPosition != newpos) {
                int oldpos = this.selectedPosition;
                this.selectedPosition = newpos;
                notifyItemChanged(oldpos);
                notifyItemChanged(this.selectedPosition);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewtype) {
        // Every view type uses the same layout, and the adapter itself handles clicks on each row.
        RecyclerView.ViewHolder onerectangleview = new FilterViewHolder(StringUtils.inflate(viewGroup,R.layout.ax,viewGroup,false));
        onerectangleview.itemView.setOnClickListener(this);

        return onerectangleview;
    }
}
