/*
 * Builds each item as a plain TextView in code, with no layout file, and binds it from
 * ScaleMode.VALUES by position. The adapter itself listens for clicks on every label; the position
 * stored in each label's tag tells onClick which item was tapped. selectedPosition is the one
 * piece of state shared between binding and clicks.
 */
package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

/**
 * The ratio choices of ScaleMode.VALUES as a row of labels; the chosen one is highlighted and its
 * index goes to the listener.
 */
public class RatioAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    public interface OnRatioSelectedListener {
        void onRatioSelected(int index);
    }

    private final OnRatioSelectedListener listener;
    /**
     * Starts at the first entry and changes only on taps, so the listener is never told of this
     * initial choice.
     */
    private int selectedPosition = 0;

    public RatioAdapter(OnRatioSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        TextView label = new TextView(context);
        int padding = DensityUtils.dpToPx(context, 12);
        label.setPadding(padding, padding, padding, padding);
        label.setGravity(Gravity.CENTER);
        label.setMinWidth(DensityUtils.dpToPx(context, 56));
        label.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        label.setOnClickListener(this);
        // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass.
        return new RecyclerView.ViewHolder(label) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TextView label = (TextView) holder.itemView;
        TrackFormatSpec spec = ScaleMode.VALUES[position];
        // ORIGINAL shows a text resource in place of a codec name.
        label.setText(spec == ScaleMode.ORIGINAL ? label.getContext().getString(R.string.gb) : spec.codecName);
        // Labels that are not selected are drawn in opaque white.
        label.setTextColor(position == selectedPosition ? label.getResources().getColor(R.color.gd) : 0xFFFFFFFF);
        // The tag carries the bound position to onClick and is refreshed on every rebind.
        label.setTag(position);
    }

    @Override
    public int getItemCount() {
        return ScaleMode.VALUES.length;
    }

    @Override
    public void onClick(View v) {
        int position = (Integer) v.getTag();
        // Tapping the entry that is already chosen does nothing, so the listener hears only real
        // changes.
        if (position != selectedPosition) {
            selectedPosition = position;
            // Rebinds every label so the old highlight disappears and the new one appears.
            notifyDataSetChanged();
            listener.onRatioSelected(position);
        }
    }
}
