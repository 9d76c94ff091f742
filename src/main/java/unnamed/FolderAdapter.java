/*
 * Backs a folder list for an AdapterView, binding each FolderInfo to a recycled row that shows a
 * thumbnail or icon, a title, a count and a check mark. setItems stores the list by reference.
 * updateSelection changes the items' checked flags, and getView reads those flags on the next
 * bind. Two special paths get their own rendering.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.List;
import java.util.Set;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

public class FolderAdapter extends BaseAdapter {
    private Context context;
    private List<FolderInfo> items;
    private MediaThumbnailLoader imageLoader;
    private int thumbSize;

    public FolderAdapter(Context context, MediaThumbnailLoader loader) {
        this.context = context;
        // Thumbnails are requested square, with this one dimension used for both width and height.
        this.thumbSize = context.getResources().getDimensionPixelSize(R.dimen.j0);
        this.imageLoader = loader;
    }

    public void setItems(List<FolderInfo> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int pos) {
        // Returns an empty string rather than null when no list is set; with a list, an
        // out-of-range index throws.
        return items == null ? "" : items.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int pos, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // Inflates the row and caches its child views in a ViewHolder tag only on first use;
        // recycled rows reuse that holder.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.e_, null);
            holder = new ViewHolder();
            holder.thumbnailView = view.findViewById(R.id.q3);
            holder.iconView = view.findViewById(R.id.l9);
            holder.titleView = view.findViewById(R.id.q4);
            holder.titleView.setTextDirection(5);
            holder.countView = view.findViewById(R.id.q6);
            holder.checkView = view.findViewById(R.id.t5);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        if (pos >= 0 && pos <= items.size() - 1) {
            FolderInfo item = items.get(pos);
            String path = item.getPath();
            // The shown count is one less than the folder's count, so a count of 5 displays as 4.
            String count = String.valueOf(item.getCount() - 1);
            boolean isGooglePhotos = path.equalsIgnoreCase("/Google Photos");
            // 4 is View.INVISIBLE, so hidden views keep their space; the same variable becomes
            // VISIBLE for a checked folder.
            int invisible = 4;
            // This path shows a static icon and hides the thumbnail, the count and the check mark.
            if (isGooglePhotos) {
                holder.titleView.setText(FileUtils.getFolderName(path));
                holder.iconView.setImageResource(R.drawable.wz);
                holder.countView.setVisibility(invisible);
                holder.checkView.setVisibility(invisible);
                holder.thumbnailView.setVisibility(View.GONE);
                holder.iconView.setVisibility(View.VISIBLE);
            } else {
                holder.thumbnailView.setVisibility(View.VISIBLE);
                holder.iconView.setVisibility(View.GONE);
                if (path.equalsIgnoreCase("/Recent")) {
                    holder.titleView.setText(R.string.ot);
                } else {
                    holder.titleView.setText(FileUtils.getFolderName(path));
                }
                holder.countView.setVisibility(View.VISIBLE);
                holder.countView.setText(count);
                View mCheckView = holder.checkView;
                if (item.isChecked()) {
                    invisible = View.VISIBLE;
                }
                mCheckView.setVisibility(invisible);
                imageLoader.loadThumbnail(item.getCoverPath(), holder.thumbnailView, thumbSize, thumbSize);
            }

        }
        return view;
    }

    /**
     * A null set leaves the flags untouched, and an empty set clears all of them. Otherwise an
     * item ends up checked only when its path equals some entry: a match sets true and breaks, and
     * every miss resets the flag to false.
     */
    public void updateSelection(Set<String> guides) {
        if (guides == null) {
            return;
        }
        if (items != null && items.size() > 0) {
            if (guides.size() == 0) {
                for (FolderInfo info : this.items) {
                    info.setChecked(false);
                }
            } else {
                for (FolderInfo info : this.items) {
                    for (String guid : guides) {
                        if (TextUtils.equals(info.getPath(), guid)) {
                            info.setChecked(true);
                            break;
                        }

                        info.setChecked(false);
                    }
                }
            }

        }
    }

    public String getPath(int pos) {
        String path = null;
        // Returns null for an out-of-range position or a null item.
        if (pos >= 0 && pos < items.size()) {
            FolderInfo item = items.get(pos);
            if (item != null) {
                path = item.getPath();
            }
        }
        return path;
    }

    private final class ViewHolder {
        ImageView thumbnailView;
        AppCompatImageView iconView;
        TextView titleView;
        TextView countView;
        View checkView;

        private ViewHolder() {
        }

    }
}
