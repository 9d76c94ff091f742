/*
 * Shows a contiguous slice of FilterPresets.FILTERS as square swatch views. first is where the
 * slice starts and count its length, so adapter position p is preset first + p. Binding paints
 * each swatch from its preset and stores its position in the view's tag. The single click handler
 * reads the tag back, marks that swatch selected, rebinds every row and passes the global preset
 * index to the listener.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A row of background swatches: the solid colors of FilterPresets (first palette) or its
 * gradients. A tap highlights the swatch and gives its FilterPresets index to the listener.
 */
public class ColorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    public interface OnColorSelectedListener {
        void onColorSelected(int index);
    }

    private final Context context;
    private final int first;
    private final int count;
    private final OnColorSelectedListener listener;
    /**
     * -1 means no swatch is highlighted.
     */
    private int selectedPosition = -1;

    public ColorAdapter(Context context, boolean colors, OnColorSelectedListener listener) {
        this.context = context;
        this.listener = listener;
        first = colors ? FilterPresets.FIRST_COLOR : FilterPresets.FIRST_GRADIENT;
        // Colours run from FIRST_COLOR up to FIRST_GRADIENT and gradients from FIRST_GRADIENT to
        // the end of FILTERS, so the two lists never overlap.
        count = colors ? FilterPresets.FIRST_GRADIENT - FilterPresets.FIRST_COLOR
                : FilterPresets.FILTERS.length - FilterPresets.FIRST_GRADIENT;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // Rebinds all rows, since both the old and the new selection must redraw their borders.
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View swatch = new View(context);
        int size = DensityUtils.dpToPx(context, 40);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
        // Each margin is an eighth of the 40 dp size, so 5 dp on every side.
        params.setMargins(size / 8, size / 8, size / 8, size / 8);
        swatch.setLayoutParams(params);
        // The adapter itself handles every swatch's tap and tells them apart by tag.
        swatch.setOnClickListener(this);
        return new RecyclerView.ViewHolder(swatch) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FilterPreset preset = FilterPresets.FILTERS[first + position];
        // A type 2 preset becomes a two-stop gradient in its style; any other type becomes a solid
        // fill of color.
        GradientDrawable drawable = preset.type == 2
                ? new GradientDrawable(preset.gradientStyle, new int[]{preset.color, preset.secondColor})
                : new GradientDrawable();
        if (preset.type != 2) {
            drawable.setColor(preset.color);
        }
        drawable.setCornerRadius(DensityUtils.dpToPx(context, 4));
        // The chosen swatch gets a thick white border, the others a thin grey one.
        drawable.setStroke(DensityUtils.dpToPx(context, position == selectedPosition ? 3 : 1),
                position == selectedPosition ? 0xFFFFFFFF : 0xFF666666);
        holder.itemView.setBackground(drawable);
        // Holds the adapter position that onClick reads back.
        holder.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        return count;
    }

    @Override
    public void onClick(View v) {
        int position = (Integer) v.getTag();
        setSelectedPosition(position);
        listener.onColorSelected(first + position);
    }
}
