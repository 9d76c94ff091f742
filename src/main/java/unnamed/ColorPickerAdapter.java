/*
 * Adapter for a list of color choices: optional fixed slots come first, then palette swatches
 * copied from AppConfig, then thumbnails for gradient presets. getItemViewType turns a position
 * into a slot type using the two option flags. getColorAt, the selection setters and
 * onBindViewHolder reuse the same leading offset of 1, 2 or 3 slots, so changing the flags through
 * setOptions shifts every position and forces a full rebind. One highlighted position is kept in
 * selectedIndex and shown by a mark when a row is bound. The mark on a selected thumbnail can also
 * be turned in 90-degree steps.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.collagemaker.appdata.AppConfig;
import com.jalralin.collagemaker.widget.SimpleColorView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

public class ColorPickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View-type codes returned by getItemViewType; any position past the last thumbnail also maps
     * to VIEW_TYPE_ITEM.
     */
    private static final int VIEW_TYPE_HEADER = -1;
    private static final int VIEW_TYPE_FOOTER = 0;
    private static final int VIEW_TYPE_NONE = 1;
    private static final int VIEW_TYPE_ITEM = 2;
    private static final int VIEW_TYPE_BACKGROUND = 3;
    private final Context context;
    private final boolean isRtl;
    private final int edgeMargin;
    /**
     * A single rounded rectangle shared by footer rows; its paint is recolored to backgroundColor
     * on each footer bind.
     */
    private final ShapeDrawable background;
    private boolean showMargins;
    private int backgroundColor;
    /**
     * Palette values copied from AppConfig.colorPalette; swatch rows follow the fixed slots in
     * this order.
     */
    private ArrayList<Integer> colors = new ArrayList<Integer>();
    /**
     * Filled from GradientConfig presets in preset order; each value gets one thumbnail row after
     * the palette rows.
     */
    private ArrayList<Integer> shapeColors = new ArrayList<Integer>();
    /**
     * Adapter position of the one highlighted row, or -1 for none; it starts at 0, and every bind
     * branch compares it with the row's position.
     */
    private int selectedIndex;
    private List<Integer> selectedPositions = new ArrayList();
    /**
     * Angle in degrees for the check mark on the selected thumbnail; rotateSelected steps it by 90
     * and wraps it to 0 at 360.
     */
    private float rotation = 0;
    /**
     * Without the leading flag, true means two fixed slots (header, then footer) come before the
     * palette; false means one (footer).
     */
    private boolean hasFooter = false;
    /**
     * Position of the first thumbnail row, where bind adds edgeMargin; it stays -1 until the
     * constructor computes it.
     */
    private int itemCount = -1;
    /**
     * When true, three fixed slots come before the palette: 0 header, 1 footer, 2 none.
     */
    private boolean hasLeadingItem = false;

    public ColorPickerAdapter(Context context) {
        super();
        this.backgroundColor = Color.parseColor("#2F3033");
        this.showMargins = false;
        this.context = context;
        this.colors.clear();
        this.colors.addAll(Arrays.asList(AppConfig.colorPalette));

        this.edgeMargin = DensityUtils.dpToPx(context, 10);
        this.showMargins = false;

        int cornerRadius = DensityUtils.dpToPx(this.context, 2);
        // Eight values give each of the four corners an x and a y radius, all 2dp; the same array
        // also serves as the inner radii.
        float radii[] = new float[8];
        for (int i = 0; i < radii.length; i++) {
            radii[i] = cornerRadius;
        }

        RoundRectShape rr = new RoundRectShape(radii, null, radii);
        this.background = new ShapeDrawable(rr);
        this.background.getPaint().setColor(backgroundColor);
        this.background.getPaint().setAntiAlias(true);
        this.background.getPaint().setStyle(Paint.Style.FILL);
        // Only GradientConfig entries are counted, so other preset kinds get no thumbnail row.
        for (Preset preset : GradientPresets.getPresets()) {
            if (preset instanceof GradientConfig) {
                this.shapeColors.add(((GradientConfig) preset).getColor());
            }
        }
        // hasLeadingItem is still false at this point, so this gives palette size + 1, e.g. 20
        // colors gives 21, which is the first thumbnail position when neither flag is set.
        this.itemCount = hasLeadingItem ? this.colors.size() + 3 : this.colors.size() + 1;
        this.isRtl = DensityUtils.isRtl(context);
    }

    public void setOptions(boolean noneItem, boolean footer) {
        this.hasLeadingItem = noneItem;
        this.hasFooter = footer;
        // Palette size plus one for each fixed slot equals the first thumbnail position, e.g. 20
        // colors with both flags gives 23, matching getItemViewType's 3 + 20.
        itemCount = this.colors.size() + 1;
        if (hasFooter) {
            itemCount += 1;
        }
        if (hasLeadingItem) {
            itemCount += 1;
        }
        // A full refresh is needed because the flags change the type and offset of every position.
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Header and footer share layout d1 and FirstHolder, and bind tells them apart by view
        // type; VIEW_TYPE_ITEM and any other code get a swatch holder.
        if (viewType == VIEW_TYPE_HEADER) {
            FirstHolder holder = new FirstHolder(LayoutInflater.from(context).inflate(R.layout.d1, parent, false));
            return holder;
        } else if (viewType == VIEW_TYPE_FOOTER) {
            FirstHolder holder = new FirstHolder(LayoutInflater.from(context).inflate(R.layout.d1, parent, false));
            return holder;
        } else if (viewType == VIEW_TYPE_NONE) {
            NoneHolder holder = new NoneHolder(LayoutInflater.from(context).inflate(R.layout.d2, parent, false));
            return holder;
        }

        if (viewType == VIEW_TYPE_BACKGROUND) {
            ThumbHolder holder = new ThumbHolder(LayoutInflater.from(context).inflate(R.layout.d0, parent, false));
            return holder;
        }
        SwatchHolder holder = new SwatchHolder(LayoutInflater.from(context).inflate(R.layout.cz, parent, false));
        return holder;
    }

    /**
     * Picking the position that is already selected turns its mark a further 90 degrees, so 270
     * wraps to 0; any other position resets the angle to 0. selectedIndex is not changed and
     * nothing is notified, so the angle shows on the next bind of that row.
     */
    public void rotateSelected(int position) {
        if (selectedIndex == position) {
            rotation = rotation + 90;
            if (rotation >= 360) {
                rotation = 0;
            }
        } else {
            rotation = 0;
        }
    }

    /**
     * Subtracts the leading slots (3 with the none item, 2 with footer only, otherwise 1), and shape slots also
     * subtract the palette size. E.g. with neither option set and 20 colors, position 22 reads
     * shapeColors[1]. A failed lookup returns grey for swatches and a drawable id for shape slots,
     * because shape values are used as drawable ids.
     */
    public int getColorAt(int index) {

        try {
            if (hasLeadingItem) {
                if (getItemViewType(index) == VIEW_TYPE_ITEM) {
                    return colors.get(index - 3);
                } else if (getItemViewType(index) == VIEW_TYPE_BACKGROUND) {
                    return shapeColors.get((index - 3) - this.colors.size());
                }
            } else {
                if (getItemViewType(index) == VIEW_TYPE_ITEM) {
                    return colors.get(index - (hasFooter ? 2 : 1));
                } else if (getItemViewType(index) == VIEW_TYPE_BACKGROUND) {
                    return shapeColors.get((index - (hasFooter ? 2 : 1)) - this.colors.size());
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (getItemViewType(index) == VIEW_TYPE_ITEM) {
            return 0xFFBBBBBB;
        } else if (getItemViewType(index) == VIEW_TYPE_BACKGROUND) {
            return R.drawable.j5;
        }
        return Color.WHITE;
    }

    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
    }

    /**
     * Palette size plus leading slots plus shape index, e.g. 20 colors, neither option set, shape index
     * 2 gives 23. An unknown color gives -1, which matches no row.
     */
    public void selectColor(int color) {
        if (shapeColors.indexOf(color) > -1) {
            int index = hasLeadingItem ? shapeColors.indexOf(color) + 3 : shapeColors.indexOf(color) + (hasFooter ? 2 : 1);
            selectedIndex = colors.size()
                    + index;
        } else {
            selectedIndex = -1;
        }
        notifyDataSetChanged();
    }

    /**
     * Uses the same offsets as selectColor but takes the thumbnail index directly, e.g. footer
     * only with 20 colors, index 0 selects position 22; a negative value clears the selection.
     */
    public void selectPosition(int position) {
        if (position > -1) {
            int index = hasLeadingItem ? position + 3: position + (hasFooter ? 2 : 1);
            selectedIndex = colors.size()
                    + index;
        } else {
            selectedIndex = -1;
        }
        notifyDataSetChanged();
    }

    /**
     * 手动设置item选中
     */
    public void setSelectedPosition(int position) {
        selectedIndex = position;
        notifyDataSetChanged();
    }

    /**
     * 返回当前选中的item下标，取最大值，规避选中-1的情况
     */
    public int getSelectedPosition() {
        return Math.max(selectedIndex, 0);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Each branch returns after binding its own holder, so the cast matches what
        // onCreateViewHolder built for that view type.
        final int type = getItemViewType(position);
        if (type == VIEW_TYPE_NONE) {
            NoneHolder noneItem = (NoneHolder) holder;
            ViewHelper.setVisibleOrGone(noneItem.selectionView, position == selectedIndex);
            return;
        }

        if (getItemViewType(position) == VIEW_TYPE_HEADER) {
            FirstHolder firstHolder = (FirstHolder) holder;
            // The header slot shows a fixed icon and is narrowed to 32dp.
            firstHolder.icon.setImageResource(R.drawable.hx);
            ((RecyclerView.LayoutParams) holder.itemView.getLayoutParams()).width = DensityUtils.dpToPx(context, 32);
            ViewHelper.setVisibleOrGone(firstHolder.selection, position == selectedIndex);
            return;
        }

        if (getItemViewType(position) == VIEW_TYPE_FOOTER) {
            FirstHolder firstHolder = (FirstHolder) holder;
            // The footer never shows a selection; it previews backgroundColor and chooses icon h3
            // when luminance is below 0.5, otherwise h4.
            ViewHelper.setVisibleOrGone(firstHolder.selection, false);
            // The drawable is recolored before it is attached because the same instance is reused
            // on every footer bind.
            this.background.getPaint().setColor(backgroundColor);
            firstHolder.container.setBackground(background);
            if (ColorUtils.getLuminance(backgroundColor) < 0.5) {
                firstHolder.icon.setImageResource(R.drawable.h3);
            } else {
                firstHolder.icon.setImageResource(R.drawable.h4);
            }
            return;
        }
        if (getItemViewType(position) == VIEW_TYPE_BACKGROUND) {
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
            if (isRtl) {
                // Only the first thumbnail row gets edgeMargin, on the start side for the layout
                // direction; other rows are set back to 0 because holders are recycled with their
                // old params.
                params.rightMargin = position == itemCount ? edgeMargin : 0;
            } else {
                params.leftMargin = position == itemCount ? edgeMargin : 0;
            }
            int color = getColorAt(position);
            ThumbHolder thumbHolder = (ThumbHolder) holder;
            // For thumbnail rows, the value from getColorAt is used as a drawable resource.
            thumbHolder.icon.setImageResource(color);
            if (selectedIndex == position) {
                thumbHolder.check.setRotation(rotation);
                ViewHelper.setVisibleOrGone(thumbHolder.check, true);
            } else {
                ViewHelper.setVisibleOrGone(thumbHolder.check, false);
            }
            return;
        }

        // Palette-relative index looked up in selectedPositions to drive the extra mark and the
        // margin.
        int index = hasLeadingItem ? position - 3 : position - 1;
        boolean selected = selectedPositions.contains(index);
        // With showMargins on, marked swatches get edgeMargin on the start side and the rest are
        // reset to 0, since recycled holders keep old margins.
        if (showMargins) {
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
            if (isRtl) {
                params.rightMargin = selected ? edgeMargin : 0;
            } else {
                params.leftMargin = selected ? edgeMargin : 0;
            }
        }
        final int color = getColorAt(position);
        final SwatchHolder swatchHolder = (SwatchHolder) holder;

        ViewHelper.setVisibleOrGone(swatchHolder.mark, selected);

        swatchHolder.colorView.setColor(color);

        if (selectedIndex == position) {
            ViewHelper.setVisibleOrGone(swatchHolder.selectionMark, true);
        } else {
            ViewHelper.setVisibleOrGone(swatchHolder.selectionMark, false);
        }

    }

    @Override
    public int getItemCount() {
        // Counts rows from the lists and flags rather than from itemCount: palette + thumbnails +
        // 1, plus one for each flag, e.g. 20 colors, 5 thumbnails and both flags give 28, the same
        // 3 + 20 + 5 positions getItemViewType maps.
        int count = 0;
        if (this.colors != null) {
            count += this.colors.size();
        }
        if (this.shapeColors != null) {
            count += this.shapeColors.size();
        }
        count += 1;
        if (hasLeadingItem) {
            count += 1;
        }
        if (hasFooter) {
            count += 1;
        }
        return count;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public float getRotation() {
        return rotation;
    }

    /**
     * Selects the palette row that holds the given color value. With hasNoneSelection and the
     * leading flag it selects the none slot at 2, and a color not in the palette selects position
     * 0; e.g. footer only with the color at palette index 4 gives 4 + 2 = 6.
     */
    public void setSelectedColor(int colorPosition, boolean hasNoneSelection) {
        if (hasNoneSelection && hasLeadingItem) {
            selectedIndex = 2;
            notifyDataSetChanged();
        } else {
            if (colors != null) {
                if (colors.indexOf(colorPosition) > -1) {
                    selectedIndex = hasLeadingItem ? colors.indexOf(colorPosition) + 3 : colors.indexOf(colorPosition) + (hasFooter ? 2 : 1);
                } else {
                    selectedIndex = 0;
                }
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Fixed slots come first, then the palette, then thumbnails, with bounds using the same
     * leading count; e.g. neither flag, 20 colors and 5 thumbnails give 0 footer, 1 to 20 items,
     * 21 to 25 backgrounds.
     */
    @Override
    public int getItemViewType(int position) {
        if (hasLeadingItem) {
            if (position == 0) {
                return VIEW_TYPE_HEADER;
            } else if (position == 1) {
                return VIEW_TYPE_FOOTER;
            } else if (position == 2) {
                return VIEW_TYPE_NONE;
            } else if (position < colors.size() + 3) {
                return VIEW_TYPE_ITEM;
            } else if (position < colors.size() + shapeColors.size() + 3) {
                return VIEW_TYPE_BACKGROUND;
            }
        } else {
            if (hasFooter) {
                if (position == 0) {
                    return VIEW_TYPE_HEADER;
                } else if (position == 1) {
                    return VIEW_TYPE_FOOTER;
                } else if (position < colors.size() + 2) {
                    return VIEW_TYPE_ITEM;
                } else if (position < colors.size() + shapeColors.size() + 2) {
                    return VIEW_TYPE_BACKGROUND;
                }
            } else {
                if (position == 0) {
                    return VIEW_TYPE_FOOTER;
                } else if (position < colors.size() + 1) {
                    return VIEW_TYPE_ITEM;
                } else if (position < colors.size() + shapeColors.size() + 1) {
                    return VIEW_TYPE_BACKGROUND;
                }
            }

        }

        // Positions past the last thumbnail fall through to a swatch type.
        return VIEW_TYPE_ITEM;
    }

    /**
     * Holds the none slot's selection indicator, which is shown only while that slot is selected.
     */
    public static class NoneHolder extends RecyclerView.ViewHolder {

        private final View selectionView;

        NoneHolder(View itemView) {
            super(itemView);
            final FrameLayout colorContainer = itemView.findViewById(R.id.kl);
            this.selectionView = itemView.findViewById(R.id.t2);
        }

    }

    /**
     * Swatch row views: the color fill, the extra mark driven by selectedPositions, and the
     * selection mark.
     */
    public static class SwatchHolder extends RecyclerView.ViewHolder {

        private final SimpleColorView colorView;
        private final AppCompatImageView mark;
        private AppCompatImageView selectionMark;

        SwatchHolder(View itemView) {
            super(itemView);
            this.colorView = itemView.findViewById(R.id.hs);
            this.mark = itemView.findViewById(R.id.lt);
            this.selectionMark = itemView.findViewById(R.id.hr);

        }

        public SimpleColorView getColorView() {
            return colorView;
        }

    }

    /**
     * Thumbnail row views: an image set from a drawable id and a check mark that can be rotated.
     */
    public static class ThumbHolder extends RecyclerView.ViewHolder {

        private final AppCompatImageView icon;
        private AppCompatImageView check;

        ThumbHolder(View itemView) {
            super(itemView);
            this.icon = itemView.findViewById(R.id.lx);
            this.check = itemView.findViewById(R.id.hr);

        }


    }

    /**
     * Shared by header and footer: the icon, the container that takes the footer background, and
     * the selection view.
     */
    public static class FirstHolder extends RecyclerView.ViewHolder {

        private final AppCompatImageView icon;
        private final FrameLayout container;
        private final View selection;

        FirstHolder(View itemView) {
            super(itemView);
            this.icon = itemView.findViewById(R.id.ls);
            this.container = itemView.findViewById(R.id.nd);
            this.selection = itemView.findViewById(R.id.t2);
        }
    }

}
