/*
 * A base RecyclerView adapter that precomputes a color, a border width and corner radii from app
 * resources, and lays out items with edge spacing at both ends of the list. Each instance
 * registers itself as an EffectManager listener when constructed. Subclasses bind items through
 * bindBaseView and build backgrounds with createBackground.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.collagemaker.CollageMakerApplication;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

abstract class SpacedItemAdapter<VH extends ItemViewHolder> extends RecyclerView.Adapter<VH>
    implements EffectSelectionListener {
  private final int itemSpacing;
  private final int edgeSpacing;
  float borderWidth;
  private int color;
  private float[] cornerRadii;

  SpacedItemAdapter() {
    Resources res =
       CollageMakerApplication.getInstance().getResources();

    color = res.getColor(R.color.bl);
    // Converts 2.5 dp to pixels; for example, density 3 gives 7.5.
    borderWidth = 2.5F * res.getDisplayMetrics().density;
    // The first four radii are zero and the last four equal the border width.
    cornerRadii =
        new float[] {
          0, 0, 0, 0, borderWidth, borderWidth, borderWidth, borderWidth
        };
    itemSpacing = 0;
    edgeSpacing = DimensionUtils.dpToPx(
       CollageMakerApplication.getInstance(), 12);
    // The adapter registers itself with EffectManager as soon as it is constructed.
    EffectManager.getInstance().addListener(this);
  }

  void bindBaseView(VH holder, int position) {
    final ViewGroup.MarginLayoutParams lp =
        (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();

    lp.setMarginStart(position == 0 ? lp.getMarginEnd() : 0);
    // Only the first item gets the start edge margin and only the last gets the end one, while
    // items in between get itemSpacing, which is 0 here. With a single item, both sides get
    // edgeSpacing.
    final int startMargin = position == 0 ? edgeSpacing : 0;
    lp.setMarginStart(startMargin);
    final int endMargin = position == (getItemCount() - 1) ? edgeSpacing : itemSpacing;
    lp.setMarginEnd(endMargin);
  }

  Drawable createBackground(int position) {
    return androidx.core.app.c.a(position, color, cornerRadii);
  }

  /**
   * Registers the adapter's items with EffectManager.
   */
  abstract void registerAll();

  /**
   * Hides the download status views, for rows that have nothing to download.
   */
  void resetStatusViews(ItemViewHolder holder) {
    holder.progressBar.setVisibility(View.GONE);
    holder.previewView.setVisibility(View.GONE);
    holder.overlayView.setVisibility(View.GONE);
  }
}
