/*
 * Binds the shared glitch preset array into a list and, as its own item-touch listener, watches
 * raw touches on that list to turn press and release into effect start and stop. Each bound view
 * carries its GlitchItem as a tag, which onInterceptTouchEvent reads to know what was pressed.
 * pressedItem pairs each reported press with one release. The editor changes this state through
 * setNoGlitch, setDisabled and release.
 */
package unnamed;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

/**
 * The editor's glitch buttons (FilterPresets2.filters, "None" first). Pressing a button reports
 * onGlitchPressed with its item, lifting the finger reports onGlitchReleased, so the effect is
 * painted for as long as the button is held.
 */
public class EffectAdapter extends RecyclerView.Adapter<EffectAdapter.EffectHolder>
        implements RecyclerView.OnItemTouchListener {

    public interface OnEffectListener {
        void onGlitchPressed(GlitchItem item);

        void onGlitchReleased();
    }

    public static class EffectHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;
        final View proMark;

        EffectHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            title = itemView.findViewById(R.id.p6);
            proMark = itemView.findViewById(R.id.ln);
        }
    }

    private final Context context;
    private OnEffectListener listener;
    /**
     * The preset array itself, not a copy, so binding writes positions into the shared items.
     */
    private final GlitchItem[] items = FilterPresets2.filters;
    /**
     * Whether item 0 is drawn selected; changed only through setNoGlitch.
     */
    private boolean noGlitch;
    private boolean disabled;
    /**
     * The item whose press was reported and whose release was not yet; null otherwise.
     */
    private GlitchItem pressedItem;
    private final float[] cornerRadii;

    public EffectAdapter(Context context, OnEffectListener listener) {
        this.context = context;
        this.listener = listener;
        // Corner radius in pixels, e.g. 4 dp at density 3 gives 12; the eight entries are the x
        // and y radius of each of the four corners.
        float radius = DensityUtils.dpToPx(context, 4.0F);
        cornerRadii = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
    }

    @Override
    public EffectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new EffectHolder(StringUtils.inflate(parent, R.layout.d6, parent, false));
    }

    @Override
    public void onBindViewHolder(EffectHolder holder, int position) {
        GlitchItem item = items[position];
        // The editor finds the pressed button's view through this position.
        item.position = position;
        holder.icon.setImageResource(item.iconRes);
        holder.title.setText(item.title);
        holder.title.setBackground(androidx.core.app.c.a(item.color, cornerRadii));
        holder.proMark.setVisibility(FilterFactory.hasFlag(item.id) ? View.VISIBLE : View.GONE);
        // "None" shows as chosen while the video has no glitch.
        holder.itemView.setSelected(position == 0 && noGlitch);
        // The tag is what onInterceptTouchEvent reads back to find the pressed item.
        holder.itemView.setTag(item);
    }

    @Override
    public int getItemCount() {
        return items.length;
    }

    public void setNoGlitch(boolean noGlitch) {
        if (this.noGlitch != noGlitch) {
            this.noGlitch = noGlitch;
            // Only position 0 depends on noGlitch, so only it is rebound, and only on a real
            // change.
            notifyItemChanged(0);
        }
    }

    /**
     * The touch listener stays on the shared list while it shows filters or music, so it is
     * switched off there.
     */
    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
        // With pressedItem dropped, an up that arrives after this reports no release.
        pressedItem = null;
    }

    public RecyclerView.ItemDecoration getItemDecoration() {
        int space = DensityUtils.dpToPx(context, 8.0F);
        // 8 dp for the first value and 16 dp for the other two, e.g. 24 and 48 px at density 3.
        return new SpaceItemDecoration(space, space * 2, space * 2);
    }

    public void release() {
        // With no listener the intercept returns at once, so touches after this are ignored.
        listener = null;
        pressedItem = null;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        if (disabled || listener == null) {
            return false;
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only the child under the finger at the down counts; sliding onto another button
                // afterwards leaves pressedItem as it is.
                View child = rv.findChildViewUnder(e.getX(), e.getY());
                if (child != null && child.getTag() instanceof GlitchItem) {
                    pressedItem = (GlitchItem) child.getTag();
                    listener.onGlitchPressed(pressedItem);
                }
                break;
            // Cancel is handled like up, so a press taken over by a scroll still ends the effect.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pressedItem != null) {
                    pressedItem = null;
                    listener.onGlitchReleased();
                }
                break;
            default:
                break;
        }
        // Always false: touches are only observed, so the list keeps scrolling and the buttons
        // still get their own clicks and pressed states.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
