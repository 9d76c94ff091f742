/*
 * Lists the store's light-FX packs and picks each row's button from three inputs. These are the
 * download progress CloudStoreManager reports for the pack name, the pro flag, and c.e for that
 * name. A download underway shows its percentage. A pack that may be downloaded gets an inert
 * button if it is ready with no progress recorded, and a download button otherwise. Any other pack
 * forwards the click to the listener set by setOnItemClickListener. The update methods only redraw
 * rows; the state itself lives in CloudStoreManager.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

/**
 * The light-FX packs of the store, one row each with its cover, title, number of effects and an
 * action: download a free or unlocked pack, or pass a locked one to the item click listener.
 */
public class LightFxStoreAdapter extends RecyclerView.Adapter<LightFxStoreAdapter.Holder> {
    private final Context context;
    private final List<LightFxItem> items;
    private View.OnClickListener itemClickListener;
    /**
     * Read at construction and again in refresh, and nowhere else.
     */
    private boolean pro;

    public LightFxStoreAdapter(Context context, List<LightFxItem> items) {
        this.context = context;
        this.items = items;
        this.pro = androidx.core.app.c.h(context);
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * The pack's lock flag changed.
     */
    public void updateItem(String key) {
        for (int i = 0; i < items.size(); i++) {
            // Matches the whole name, ignoring case: key neon redraws the row of Neon but not the
            // row of Neon2.
            if (items.get(i).name.equalsIgnoreCase(key)) {
                notifyItemChanged(i);
            }
        }
    }

    /**
     * A download of the pack, or of one of its files (key name + number), changed state.
     */
    public void updateDownloadState(String key) {
        for (int i = 0; i < items.size(); i++) {
            // This is a prefix match, so key Neon3, a file of pack Neon, redraws that pack's row.
            // A null key redraws nothing.
            if (key != null && key.startsWith(items.get(i).name)) {
                notifyItemChanged(i);
            }
        }
    }

    /**
     * The Pro state changed.
     */
    public void refresh(Context context) {
        pro = androidx.core.app.c.h(context);
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dl, parent, false));
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void onBindViewHolder(Holder holder, int position) {
        LightFxItem item = items.get(position);
        TextPair texts = androidx.core.app.c.a(item);
        holder.title.setText(texts != null ? texts.first : item.name);
        // The subtitle is the pack's count of effects formatted into a string resource.
        holder.subtitle.setText(context.getString(R.string.k7, item.count));
        ViewHelper.setVisibleOrGone(holder.subtitle, true);
        // The theme's head image is used when both the config and its URL are set; otherwise the
        // pack icon is shown.
        String cover = item.themeConfig != null && item.themeConfig.headImageUrl != null ? item.themeConfig.headImageUrl : item.iconUrl;
        Glide.with(context).load(cover).placeholder(R.drawable.cw).centerCrop().into(holder.cover);

        // The forwarded click hands this view to itemClickListener, and the tag tells it which
        // pack was tapped.
        holder.action.setTag(item);
        // Rows are recycled, so each bind must reset the icon that only the last branch adds and
        // must replace the click listener.
        holder.action.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        Integer progress = CloudStoreManager.getInstance().getDownloadProgress(item.name);
        // Any value other than null and -1 means a download is underway. For example, 42 shows 42%
        // and the button does nothing.
        if (progress != null && progress != -1) {
            holder.action.setText(String.format("%d%%", progress));
            holder.action.setBackgroundResource(R.drawable.d8);
            holder.action.setOnClickListener(null);
        } else if (pro || !androidx.core.app.c.e(context, item.name)) {
            // Null means no download is recorded. A value of -1 skips the ready check and shows
            // the second text and background, and a tap still starts a download.
            if (progress == null && CloudStoreManager.isPackageReady(item)) {
                holder.action.setText(R.string.t7);
                holder.action.setBackgroundResource(R.drawable.ca);
                holder.action.setOnClickListener(null);
            } else {
                holder.action.setText(progress == null ? R.string.gq : R.string.pu);
                holder.action.setBackgroundResource(progress == null ? R.drawable.ca : R.drawable.dn);
                holder.action.setOnClickListener(v -> CloudStoreManager.getInstance().downloadItem(item));
            }
        } else {
            holder.action.setText(R.string.gq);
            holder.action.setBackgroundResource(R.drawable.df);
            holder.action.setCompoundDrawablesWithIntrinsicBounds(R.drawable.xl, 0, 0, 0);
            holder.action.setOnClickListener(itemClickListener);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView cover;
        final TextView title;
        final TextView subtitle;
        final TextView action;

        Holder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.us);
            title = itemView.findViewById(R.id.vb);
            subtitle = itemView.findViewById(R.id.uu);
            action = itemView.findViewById(R.id.ev);
        }
    }
}
