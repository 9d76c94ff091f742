/*
 * RecyclerView adapter for a fixed list of share targets, each with an id, icon, label and package
 * string. nativeShare picks an eight-entry list instead of the eleven-entry one. Each bind sets
 * the icon and label, a Roboto typeface when one loads, the shared enabled flag, and a cell width
 * from layoutColumnWidth. setItemsEnabled flips the flag for all rows by rebinding them.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

public class ShareTargetAdapter extends RecyclerView.Adapter {
    private Context context;

    private ArrayList<ShareItem> items; /* data model objects */
    /**
     * 80dp converted to pixels once in the constructor. It is the base cell width passed to
     * layoutColumnWidth.
     */
    private int itemWidth;
    /**
     * A single flag shared by every row and applied on each bind.
     */
    private boolean enabled = true;

    public ShareTargetAdapter(Context context, boolean nativeShare) {
        this.context = context;

        // Init list
        itemWidth = DensityUtils.dpToPx(context, 80.0F);
        ArrayList<ShareItem> itemList = new ArrayList<>();
        Resources res = context.getResources();
        // The native list omits ids 3, 5 and 6, so ids are not contiguous. Ids 1 and 16 carry an
        // empty package string, and id 0 carries "other".
        if (nativeShare) {
            itemList.add(new ShareItem(0, R.drawable.hi, res.getString(R.string.pp), "other"));
            itemList.add(new ShareItem(1, R.drawable.hl, res.getString(R.string.qd), ""));
            itemList.add(new ShareItem(2, R.drawable.x1, res.getString(R.string.pm), "com.instagram.android"));
            itemList.add(new ShareItem(4, R.drawable.i6, res.getString(R.string.ps), "com.whatsapp"));
            itemList.add(new ShareItem(7, R.drawable.gh, res.getString(R.string.pl), "com.facebook.katana"));
            itemList.add(new ShareItem(8, R.drawable.gx, res.getString(R.string.po), "com.facebook.orca"));
            itemList.add(new ShareItem(9, R.drawable.i1, res.getString(R.string.pr), "com.twitter.android"));
            itemList.add(new ShareItem(16, R.drawable.gf, res.getString(R.string.pk), ""));
        } else {
            itemList.add(new ShareItem(0, R.drawable.hi, res.getString(R.string.pp), "other"));
            itemList.add(new ShareItem(1, R.drawable.hl, res.getString(R.string.qd), ""));
            itemList.add(new ShareItem(2, R.drawable.x1, res.getString(R.string.pm), "com.instagram.android"));
            itemList.add(new ShareItem(3, R.drawable.hj, res.getString(R.string.pq), "com.ss.android.ugc.trill"));
            itemList.add(new ShareItem(4, R.drawable.i6, res.getString(R.string.ps), "com.whatsapp"));
            itemList.add(new ShareItem(5, R.drawable.hk, res.getString(R.string.pt), "com.google.android.youtube"));
            itemList.add(new ShareItem(6, R.drawable.y7, res.getString(R.string.pn), "video.like"));
            itemList.add(new ShareItem(7, R.drawable.gh, res.getString(R.string.pl), "com.facebook.katana"));
            itemList.add(new ShareItem(8, R.drawable.gx, res.getString(R.string.po), "com.facebook.orca"));
            itemList.add(new ShareItem(9, R.drawable.i1, res.getString(R.string.pr), "com.twitter.android"));
            itemList.add(new ShareItem(16, R.drawable.gf, res.getString(R.string.pk), ""));
        }
        items = itemList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context)
            .inflate(R.layout.ez, parent, false);

        return new ShareViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ShareViewHolder shareViewHolder = (ShareViewHolder) holder;

        // The constructor always sets items, so position indexes a list of eight or eleven
        // entries.
        final ShareItem item = items.get(position);

        shareViewHolder.setItem(item);
        shareViewHolder.iconView.setImageResource(item.getIconResId());
        shareViewHolder.labelView.setText(item.getLabel());
        if (context != null && shareViewHolder.labelView != null) {
            // When the typeface cannot be loaded, the label keeps its default face.
            Typeface tf = TypefaceCache.getTypeface(context, "Roboto-Regular.ttf");
            if (tf != null) {
                shareViewHolder.labelView.setTypeface(tf);
            }
        }
        // The enabled state is applied during bind, which is why setItemsEnabled has to rebind every
        // row.
        shareViewHolder.itemView.setEnabled(enabled);

        ViewGroup.LayoutParams params = shareViewHolder.itemView.getLayoutParams();
        // 0dp padding, so the full screen width is split among the cells.
        int rvPadding = DensityUtils.dpToPx(context, 0.0F);
        // Recomputed on every bind from the total item count, so every row gets the same width.
        params.width = layoutColumnWidth(context, itemWidth, rvPadding, getItemCount());
        shareViewHolder.itemView.setLayoutParams(params);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public long getItemId(int position) {
        // Returns the ShareItem's own id, for example 16 for the last entry, not its position.
        return items == null ? -1 : items.get(position).getId();
    }

    private int layoutColumnWidth(Context context, int itemWidth, int recyclerViewPadding, int itemCount) {
        // get the window size and divide equally between the children views
        DisplayMetrics metrics = DensityUtils.getDisplayMetrics(context.getApplicationContext());
        int rvWidth = metrics.widthPixels - recyclerViewPadding;
        // Integer division happens before 0.5 is added. For example, 1080px / 210px gives 5, so
        // itemCountD is 5.5. With 11 items, 11 ≥ 5.5, so each cell is (int)(1080 / 5.5) = 196px.
        // With 3 items, 3 < 5.5, so cells keep 210px.
        float itemCountD = rvWidth / itemWidth + 0.5F;
        if (itemCount < itemCountD) {
            return itemWidth;
        } else {
            return (int) (rvWidth / itemCountD);
        }
    }

    public void setItemsEnabled(boolean enabled) {
        this.enabled = enabled;
        // Rebinds every row so the new flag reaches each itemView.
        notifyDataSetChanged();
    }

    /**
     * Holds the icon and label views found by ids tk and tm in layout ez, plus the ShareItem that
     * onBindViewHolder assigns on each bind.
     */
    public class ShareViewHolder extends RecyclerView.ViewHolder {
        private AppCompatImageView iconView;
        private TextView labelView;
        private ShareItem item; /* mapped share item data */

        public ShareViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.tk);
            labelView = itemView.findViewById(R.id.tm);
        }

        public TextView getLabelView() {
            return labelView;
        }

        public ShareItem getItem() {
            return item;
        }

        public void setItem(ShareItem item) {
            this.item = item;
        }
    }
}
