/*
 * Feeds a horizontal RecyclerView with glitch-effect items. setData picks the preset filters whose
 * ids match the effect types used in a glitch list. It may put one paid filter item in front of
 * them, followed by an unbound placeholder cell. Binding maps adapter positions back to the item
 * array around that placeholder. When no thumbnail is given, the paid item's icon is rendered on a
 * worker thread: the source bitmap is scaled down, the filter is applied, and the result is posted
 * to the UI thread through a soft reference to the Activity.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.collagemaker.CollageMakerApplication;
import com.jalralin.collagemaker.filter.ImageFilterApplyer;
import com.torsavia.videocore.player.effect.GlitchTimeInfo;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

public class GlitchEffectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private boolean hasHeader;
    private GlitchItem[] items;
    private Bitmap sourceBitmap;
    private Bitmap thumbnail;
    private SoftReference<Activity> activityRef;

    /**
     * Eight values, as x/y pairs for four corners: the first two corners stay square and the last
     * two get a 2.5dp radius (7.5px at density 3).
     */
    private float[] cornerRadii;
    private int margin;

    public GlitchEffectAdapter(Activity activity) {
        activityRef = new SoftReference<>(activity);
        float radius = 2.5f * CollageMakerApplication.a().getResources().getDisplayMetrics().density;
        cornerRadii = new float[]{0, 0, 0, 0, radius, radius, radius, radius};
        margin = DimensionUtils.dpToPx(CollageMakerApplication.a(), 16.0f);
    }

    /**
     * Both bitmaps are kept for binding, and sourceBitmap must be non-null whenever thumbnail is
     * null and a paid item is shown.
     */
    public void setData(FilterItem filterItem, Bitmap sourceBitmap, Bitmap thumbnail, ArrayList<GlitchTimeInfo> glitchList) {
        // A set removes duplicate effect types, so each matching preset appears once, however
        // often it occurs in the list.
        Set<Object> flags = new HashSet<>();
        if (glitchList != null && !glitchList.isEmpty()) {
            for (GlitchTimeInfo info : glitchList) {
                if (FilterFactory.hasFlag(info.effectType)) {
                    flags.add(info.effectType);
                }
            }
        }
        List<GlitchItem> items = new ArrayList<>(flags.size() + 1);
        boolean hasHeader = false;
        // A paid filter item goes first only when it is paid and both checks on the application
        // context pass.
        if (filterItem != null
                && filterItem.isPaid()
                && !androidx.core.app.c.h(CollageMakerApplication.a())
                && androidx.core.app.c.e(CollageMakerApplication.a(), filterItem.getPackageId())) {
            items.add(new GlitchItem(filterItem));
            hasHeader = true;
        }
        this.sourceBitmap = sourceBitmap;
        this.thumbnail = thumbnail;
        if (!flags.isEmpty()) {
            // Presets are added in the order of FilterPresets2.filters, not in the order the
            // glitch list uses them.
            for (GlitchItem filter : FilterPresets2.filters) {
                if (flags.contains(filter.id)) {
                    items.add(filter);
                }
            }
        }
        this.items = items.toArray(new GlitchItem[0]);
        // The header layout is used only if at least one preset follows the paid item; a lone paid
        // item is shown as a plain item.
        this.hasHeader = hasHeader && this.items.length > 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 is the placeholder cell that getItemViewType puts at adapter position 1 when
        // there is a header.
        if (viewType == 1) {
            return new PlaceholderViewHolder(StringUtils.inflate(parent, 2131427491, parent, false));
        }
        return new EffectViewHolder(StringUtils.inflate(parent, R.layout.d6, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof EffectViewHolder)) {
            return;
        }
        // Skips the placeholder: with items [paid, A, B] the adapter has 4 positions, and
        // positions 2 and 3 read items[1] and items[2].
        if (hasHeader && position > 1) {
            position--;
        }
        EffectViewHolder vh = (EffectViewHolder) holder;
        GlitchItem item = items[position];
        if (item.filterItem == null) {
            vh.title.setText(item.title);
            vh.title.setBackground(androidx.core.app.c.a(item.color, cornerRadii));
            vh.icon.setImageResource(item.iconRes);
            vh.itemView.setTag(item);
        } else {
            vh.title.setText(item.filterItem.getName());
            vh.title.setBackground(androidx.core.app.c.a(item.filterItem.getColor(), cornerRadii));
            if (thumbnail != null) {
                vh.icon.setImageBitmap(thumbnail);
            } else {
                // Thumbnail work runs off the UI thread. Scaling by thumbSize / width keeps the
                // aspect ratio, so a 1080x1920 source with a 200px thumb size becomes 200x355.
                ThreadPools.execute(() -> {
                    int thumbSize = AppUtils.getDimenPixelSize(R.dimen.fh);
                    float ratio = 1.0f * thumbSize / sourceBitmap.getWidth();
                    Bitmap lowBitmap = BitmapUtils.createBitmap((int) (sourceBitmap.getWidth() * ratio), (int) (sourceBitmap.getHeight() * ratio), Bitmap.Config.ARGB_8888);
                    if (lowBitmap != null) {
                        Canvas canvas = new Canvas(lowBitmap);
                        Matrix matrix = new Matrix();
                        matrix.postScale(ratio, ratio);
                        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                        Paint paint = new Paint();
                        paint.setAntiAlias(true);
                        paint.setFilterBitmap(true);
                        canvas.drawBitmap(sourceBitmap, matrix, paint);
                    }
                    if (lowBitmap != null) {
                        ImageFilterApplyer applyer = new ImageFilterApplyer(CollageMakerApplication.a());
                        applyer.setBitmap(lowBitmap);
                        applyer.setFilter(item.filterItem.getParams());
                        Bitmap filterBitmap = applyer.getFilteredBitmap();
                        // The icon is updated only if the Activity has not been collected; the
                        // holder captured here is the one bound at call time.
                        if (filterBitmap != null && activityRef.get() != null) {
                            activityRef.get().runOnUiThread(() -> vh.icon.setImageBitmap(filterBitmap));
                        }
                    }
                });
            }
            vh.itemView.setTag(item);
        }
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) vh.itemView.getLayoutParams();
        // Only the first cell gets a start margin, while every cell gets an end margin, so each
        // gap is one margin wide.
        params.setMarginStart(position == 0 ? margin : 0);
        params.setMarginEnd(margin);
    }

    @Override
    public int getItemViewType(int position) {
        return hasHeader && position == 1 ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        // One extra position for the placeholder between the paid item and the presets.
        return hasHeader ? items.length + 1 : items.length;
    }

    private static class EffectViewHolder extends RecyclerView.ViewHolder {

        private final ImageView icon;
        private final TextView title;

        /**
         * Looks up the icon and title views of the item layout.
         *
         * @param itemView the view of the list item.
         */
        EffectViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            title = itemView.findViewById(R.id.p6);
            itemView.findViewById(R.id.ln).setVisibility(View.VISIBLE);
        }
    }

    private static class PlaceholderViewHolder extends RecyclerView.ViewHolder {
        PlaceholderViewHolder(View itemView) {
            super(itemView);
        }
    }
}
