/*
 * Shows each entry of PatternRegistry.PATTERNS as a thumbnail row with a selection mark, a
 * progress bar and a failure icon, all driven by EffectManager states. The constructor registers
 * each pattern with EffectManager and subscribes to its state changes, and each change rebinds the
 * matching row. A click either starts a download or, for a ready item, reports the item's local
 * path to the SelectionListener and moves the selection mark.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.collagemaker.CollageMakerApplication;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

public class ThumbnailAdapter extends androidx.recyclerview.widget.RecyclerView.Adapter
        implements EffectSelectionListener, View.OnClickListener {

    private final int itemSpacing;
    private final int edgeSpacing;
    private int innerSpacing;
    /**
     * Index of the selected thumbnail; it stays -1 until a ready item is clicked.
     */
    private int selectedPosition = -1;

    private EffectItem[] items;

    private SelectionListener listener;

    public ThumbnailAdapter(SelectionListener listener) {
        this.listener = listener;

        items = PatternRegistry.PATTERNS;
        // The spacings are converted from 6, 20 and 7 dp to pixels using the application context.
        itemSpacing = TextureUtils.dpToPx(CollageMakerApplication.getContext(), 6.0F);
        edgeSpacing = TextureUtils.dpToPx(CollageMakerApplication.getContext(), 20.0F);
        innerSpacing = TextureUtils.dpToPx(CollageMakerApplication.getContext(), 7.0F);

        for (EffectItem item : PatternRegistry.PATTERNS) {
            EffectManager.getInstance().register(item);
        }
        EffectManager.getInstance().addListener(this);
    }

    @Override
    public int getItemCount() {
        return items.length;
    }

    @Override
    public void onBindViewHolder(final androidx.recyclerview.widget.RecyclerView.ViewHolder holder, int position) {
        ThumbViewHolder thumbViewHolder = (ThumbViewHolder) holder;

        final ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) thumbViewHolder.itemView.getLayoutParams();
        layoutParams.setMarginStart(position == 0 ? layoutParams.getMarginEnd() : 0);
        layoutParams.setMarginStart(position == 0 ? edgeSpacing : 0);
        layoutParams.setMarginEnd(position == items.length - 1 ? edgeSpacing : itemSpacing);

        EffectItem item = items[position];
        thumbViewHolder.thumbImage.setImageResource(item.iconRes);

        // onClick reads this tag back to find the clicked item.
        thumbViewHolder.itemView.setTag(Integer.valueOf(position));

        thumbViewHolder.selectedMark.setVisibility(position == selectedPosition ? View.VISIBLE : View.GONE);

        // State 2 shows the progress bar, state 3 the failure icon.
        switch (EffectManager.getInstance().getState(item)) {
            // States 0 and 1 hide both indicators.
            case 0:
                thumbViewHolder.progressBar.setVisibility(View.GONE);
                thumbViewHolder.failedIcon.setVisibility(View.GONE);
                break;
            case 2:
                thumbViewHolder.progressBar.setVisibility(View.VISIBLE);
                thumbViewHolder.failedIcon.setVisibility(View.GONE);
                break;
            case 1:
                thumbViewHolder.progressBar.setVisibility(View.GONE);
                thumbViewHolder.failedIcon.setVisibility(View.GONE);
                break;
            case 3:
                thumbViewHolder.progressBar.setVisibility(View.GONE);
                thumbViewHolder.failedIcon.setVisibility(View.VISIBLE);
                break;
        }

        // Final margins: the last item ends with edgeSpacing (20dp) and every other item with
        // innerSpacing (7dp). A default item or the first item starts with edgeSpacing, and the
        // rest start with 0.
        layoutParams.setMarginEnd(position == items.length - 1 ? edgeSpacing : innerSpacing);
        if (item.isDefault) {
            layoutParams.setMarginStart(edgeSpacing);
        } else {
            layoutParams.setMarginStart(position == 0 ? edgeSpacing : 0);
        }
    }

    /**
     * Acts only once something is selected: while selectedPosition is still -1 the call does
     * nothing; otherwise it moves the mark index and rebinds that row.
     */
    public void setSelectedPosition(int deletePos){
        if(selectedPosition!=-1) {
            selectedPosition = deletePos ;
            notifyItemChanged(selectedPosition);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getTag() instanceof Integer) {
            int position = (int) view.getTag();
            EffectItem effectItem = items[position];
            if (effectItem == null) return;
            int nowState=EffectManager.getInstance().getState(effectItem);
            // States 0 and 3 start a download, then the row is rebound so the new state shows.
            if(nowState==0||nowState==3){
                EffectManager.getInstance().download(effectItem);
                notifyItemChanged(position);
            }else if(nowState==1){
                // A state-1 item that EffectManager reports as unavailable is downloaded again
                // instead of being selected.
                if(!EffectManager.getInstance().isAvailable(effectItem)) {
                    EffectManager.getInstance().download(effectItem);
                    return;
                }
                int newPos = androidx.core.app.c.a(items, effectItem, false);
                // Selection goes ahead only when androidx.core.app.c.a returns the clicked
                // position.
                if(newPos!=position) return;

                listener.onItemSelected(ItemUris.getLocalPath(effectItem), position);
                selectedPosition = position;
                // A full refresh clears the mark from the previously selected row.
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onStateChanged(EffectInfo2 effectInfo, byte state) {
        int pos = androidx.core.app.c.a(items, effectInfo, false);
        // A result of -1 skips the rebind.
        if(pos!=-1)  notifyItemChanged(pos);
    }

    @Override
    public androidx.recyclerview.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        androidx.recyclerview.widget.RecyclerView.ViewHolder holder= new ThumbViewHolder(StringUtils.inflate(parent, R.layout.dq,
                        parent, false));
        // The adapter itself handles clicks for every row.
        holder.itemView.setOnClickListener(this);
        return holder;
    }

    /**
     * Receives the local path of a ready item and its row position.
     */
    public interface SelectionListener {
        void onItemSelected(String name, int index);
    }

    /**
     * Holds the four child views, found once when the row is created.
     */
    class ThumbViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {

        private final ImageView thumbImage;
        private final ProgressBar progressBar;
        private final View selectedMark;
        private final ImageView failedIcon;

        ThumbViewHolder(View itemView) {
            super(itemView);
            thumbImage = itemView.findViewById(R.id.he);
            progressBar = itemView.findViewById(R.id.pz);
            selectedMark = itemView.findViewById(R.id.zr);
            failedIcon = itemView.findViewById(R.id.j1);
        }
    }
}
