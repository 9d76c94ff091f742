/*
 * RecyclerView adapter listing a pack's numbered items. Each thumbnail loads from the pack's icon
 * base URL plus its 1-based position, and a progress view shows while that item downloads. The
 * item count comes from the pack's count field. setPack only replaces the reference, so redrawing
 * is left to the caller.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jalralin.collagemaker.widget.CircularProgressView;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

public class PackItemAdapter extends RecyclerView.Adapter {

    private Context context;
    private LightFxItem pack;
    private LayoutInflater inflater;

    public PackItemAdapter(Context context, LightFxItem lightFxItem) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.pack = lightFxItem;
    }

    public void setPack(LightFxItem pack) {
        this.pack = pack;
    }

    /**
     * Caches the two progress views, the overlay and the thumbnail from the row layout inflated in
     * onCreateViewHolder.
     */
    public class ItemViewHolder extends unnamed.ItemViewHolder {

        private CircularProgressView primaryProgress;
        private CircularProgressView secondaryProgress;
        private View overlay;
        private ImageView thumbnail;

        public ItemViewHolder(View view) {
            super(view);
            primaryProgress = view.findViewById(R.id.un);
            secondaryProgress = view.findViewById(R.id.j0);
            overlay = view.findViewById(R.id.g4);
            thumbnail = view.findViewById(R.id.uk);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ItemViewHolder holder = (ItemViewHolder) viewHolder;
        // Clearing the image first stops a recycled row from showing the previous position's
        // thumbnail while the new load runs.
        holder.thumbnail.setImageDrawable(null);
        // Positions are 0-based but item URLs and ids are 1-based, so position 0 loads iconBaseUrl
        // + "1".
        String imageUrl = this.pack.iconBaseUrl + (position + 1);
        DrawableTypeRequest<String> type = Glide.with(this.context).load(imageUrl);
        // SOURCE keeps the original downloaded data in Glide's disk cache, and dontAnimate turns
        // off the fade-in when the image arrives.
        type.diskCacheStrategy(DiskCacheStrategy.SOURCE);
        type.dontAnimate();
        type.into(new ImageLoadCallback(holder.thumbnail, holder.primaryProgress, holder.overlay, imageUrl));
        // Shown only while the store reports the id of pack name plus item number as downloading.
        // For example, pack "neon" at position 2 checks "neon3".
        ViewHelper.setVisibleOrGone(holder.secondaryProgress,
                CloudStoreManager.getInstance().isDownloading(this.pack.name + (position + 1)));
    }

    @Override
    public int getItemCount() {
        BaseMusicInfo info = this.pack;
        // A null pack gives zero rows, so the adapter can exist before a pack is set.
        return info == null ? 0 : info.count;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup recyclerView, int i) {
        return new ItemViewHolder(this.inflater.inflate(R.layout.fg, recyclerView, false));
    }
}
