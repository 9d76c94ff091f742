/*
 * Drives a RecyclerView of image sources: a fixed first row, an optional local-file row at
 * position 1, then one row per SourceRecord built from CloudStoreManager's music list. Taps reach
 * onClick, which reads the row kind from the view tag set in onBindViewHolder, updates the
 * selection fields and calls the SourceListener. EffectManager keeps a byte state per record and
 * calls onStateChanged, which rebinds the matching row so its progress and preview views follow
 * that state. List positions are always item index plus headerCount(), so adding the local file
 * moves every list row down by one.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jalralin.collagemaker.CollageMakerApplication;

import java.io.File;
import java.util.ArrayList;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

public class ImageSourceAdapter extends SpacedItemAdapter implements View.OnClickListener {

    /**
     * Callbacks for selection changes: onClearSelection when row 0 is tapped, onLocalSelected when
     * the selection moves to another row, onItemSelected when the already-selected row is tapped
     * again or setLocalFile runs.
     */
    public interface SourceListener {

        void onClearSelection();

        /**
         * record is null when the path belongs to the local-file row.
         */
        void onItemSelected(String path, SourceRecord record);

        /**
         * z is true for taps and false when the call comes from setLocalFile.
         */
        void onLocalSelected(String path, boolean z);
    }

    /**
     * Adds the selection views to the shared holder: checkMark and titleText show only while the
     * row is checked, and thumbnail shows only on checked list and local rows.
     */
    static class ItemViewHolder extends unnamed.ItemViewHolder {

        private final View checkMark;
        private final View thumbnail;
        private final TextView titleText;

        ItemViewHolder(View view, ThumbnailLoadListener thumbnailLoadListener) {
            super(view);
            this.thumbnail = view.findViewById(R.id.ca);
            this.titleText = view.findViewById(R.id.p7);
            this.checkMark = view.findViewById(R.id.h7);
        }
    }

    Activity activity;
    private final ArrayList<SourceRecord> items = new ArrayList<>();
    /**
     * True while the local-file row is selected; never true together with a selectedIndex other
     * than -1, because every path that sets one resets the other.
     */
    private boolean localSelected;
    private LocalFile localFile;
    private SourceListener listener;
    /**
     * Index into items, not an adapter position; -1 means no list row is selected.
     */
    private int selectedIndex = -1;
    /**
     * Row 0 is drawn checked only while this is 0; taps on the local or list rows and setLocalFile
     * set it to -2.
     */
    private int selectState = 0;

    public ImageSourceAdapter(Activity activity, SourceListener listener) {
        this.listener = listener;
        this.activity = activity;
        // Records are created only here, one per MusicInfo; nothing in this class adds or removes
        // them later, so indexes stored in selectedIndex stay valid.
        for (MusicInfo info : CloudStoreManager.getInstance().getMusicList()) {
            items.add(new SourceRecord(info));
        }
        // Must come after the loop, since registerAll walks items.
        registerAll();
    }

    // Rows before the list items: the fixed first row, plus one for the local file if set.
    private int headerCount() {
        return this.localFile != null ? 2 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        super.bindBaseView(itemViewHolder, i);
        // Cancels any Glide load still pending for this recycled holder, so an image meant for an
        // earlier row cannot land here afterwards.
        Glide.clear(itemViewHolder.iconView);
        if (i == 0) {
            // Integer tag is how onClick recognises row 0.
            itemViewHolder.itemView.setTag(0);
            itemViewHolder.nameView.setText(this.activity.getString(R.string.ti));
            itemViewHolder.titleText.setText(this.activity.getString(R.string.ti));
            itemViewHolder.nameView.setPadding(0, 0, 0, TextureUtils.dpToPx(this.activity, 1.0F));
            itemViewHolder.nameView.setBackground(null);
            itemViewHolder.titleText.setBackground(null);
            itemViewHolder.iconView.setImageResource(R.drawable.a08);
            itemViewHolder.thumbnail.setVisibility(View.GONE);
            itemViewHolder.checkableView.setBackground(this.activity.getResources().getDrawable(R.drawable.kr));
            itemViewHolder.checkableView.setChecked(selectState == i);
            itemViewHolder.nameView.setChecked(selectState == i);
            // A checked row swaps nameView for titleText; INVISIBLE rather than GONE keeps
            // nameView's layout space.
            itemViewHolder.nameView.setVisibility(itemViewHolder.checkableView.isChecked() ? View.INVISIBLE : View.VISIBLE);
            itemViewHolder.titleText.setVisibility(itemViewHolder.checkableView.isChecked() ? View.VISIBLE : View.INVISIBLE);
            itemViewHolder.checkMark.setVisibility(itemViewHolder.checkableView.isChecked() ? View.VISIBLE : View.GONE);
            resetStatusViews(itemViewHolder);
        } else if (localFile == null || i - 1 != 0) {
            SourceRecord item = items.get(i - headerCount());
            itemViewHolder.nameView.setText(item.title);
            itemViewHolder.titleText.setText(item.title);
            itemViewHolder.nameView.setBackground(createBackground(-13421773));
            itemViewHolder.titleText.setBackground(createBackground(-13421773));
            DrawableTypeRequest loadRequest = Glide.with(this.activity).load(item.payload);
            // SOURCE keeps only the original fetched data in the disk cache.
            loadRequest.diskCacheStrategy(DiskCacheStrategy.SOURCE);
            loadRequest.dontAnimate();
            loadRequest.into(itemViewHolder.iconView);
            // The record itself is the tag, so onClick works from the object and finds its index
            // with indexOf.
            itemViewHolder.itemView.setTag(item);
            itemViewHolder.checkableView.setChecked(this.selectedIndex == i - headerCount());
            itemViewHolder.thumbnail.setVisibility(itemViewHolder.checkableView.isChecked() ? View.VISIBLE : View.GONE);
            itemViewHolder.nameView.setVisibility(itemViewHolder.checkableView.isChecked() ? View.INVISIBLE : View.VISIBLE);
            itemViewHolder.titleText.setVisibility(itemViewHolder.checkableView.isChecked() ? View.VISIBLE : View.INVISIBLE);
            itemViewHolder.checkMark.setVisibility(itemViewHolder.checkableView.isChecked() ? View.VISIBLE : View.GONE);
            itemViewHolder.nameView.setChecked(itemViewHolder.checkableView.isChecked());
            // Turns the EffectManager state into status views: 0 shows preview vp with the
            // overlay, 1 hides all three, 2 shows the progress bar and overlay, 3 shows preview vq
            // with the overlay.
            byte state = EffectManager.getInstance().getState(item);
            if (state != 0) {
                if (state == 1) {
                    itemViewHolder.progressBar.setVisibility(View.GONE);
                    itemViewHolder.previewView.setVisibility(View.GONE);
                    itemViewHolder.overlayView.setVisibility(View.GONE);
                } else if (state == 2) {
                    itemViewHolder.progressBar.setVisibility(View.VISIBLE);
                    itemViewHolder.previewView.setVisibility(View.GONE);
                    itemViewHolder.overlayView.setVisibility(View.VISIBLE);
                } else if (state == 3) {
                    itemViewHolder.progressBar.setVisibility(View.GONE);
                    itemViewHolder.previewView.setVisibility(View.VISIBLE);
                    itemViewHolder.previewView.setImageResource(R.drawable.vq);
                    itemViewHolder.overlayView.setVisibility(View.VISIBLE);
                }
            } else {
                itemViewHolder.progressBar.setVisibility(View.GONE);
                itemViewHolder.previewView.setVisibility(View.VISIBLE);
                itemViewHolder.previewView.setImageResource(R.drawable.vp);
                itemViewHolder.overlayView.setVisibility(View.VISIBLE);
            }
        } else {
            // Local-file row: tagged with the LocalFile, checked from localSelected, and its
            // bitmap decoded through MediaArtDecoder into ThumbnailLoadListener rather than
            // straight into the ImageView.
            itemViewHolder.nameView.setText(this.localFile.name);
            itemViewHolder.titleText.setText(this.localFile.name);
            itemViewHolder.nameView.setBackground(createBackground(-13421773));
            itemViewHolder.titleText.setBackground(createBackground(-13421773));
            BitmapTypeRequest<String> load = Glide.with(this.activity).load(this.localFile.path).asBitmap();
            load.placeholder(R.drawable.xg);
            load.dontAnimate();
            load.decoder(new MediaArtDecoder(this.localFile.path, CollageMakerApplication.getContext()));
            load.into(new ThumbnailLoadListener(this, itemViewHolder.iconView, itemViewHolder));
            itemViewHolder.itemView.setTag(this.localFile);
            itemViewHolder.checkableView.setChecked(this.localSelected);
            if (this.localSelected) {
                itemViewHolder.thumbnail.setVisibility(View.VISIBLE);
            } else {
                itemViewHolder.thumbnail.setVisibility(View.GONE);
            }
            // Unlike list rows, nameView is never marked checked here.
            itemViewHolder.nameView.setChecked(false);
            itemViewHolder.nameView.setVisibility(View.VISIBLE);
            itemViewHolder.nameView.setVisibility(itemViewHolder.checkableView.isChecked() ? View.INVISIBLE : View.VISIBLE);
            itemViewHolder.titleText.setVisibility(itemViewHolder.checkableView.isChecked() ? View.VISIBLE : View.INVISIBLE);
            itemViewHolder.checkMark.setVisibility(itemViewHolder.checkableView.isChecked() ? View.VISIBLE : View.GONE);
            resetStatusViews(itemViewHolder);
        }
    }

    @Override
    void registerAll() {
        ArrayList<SourceRecord> items = this.items;
        if (items != null) {
            for (SourceRecord record : items) {
                EffectManager.getInstance().register(record);
            }
        }
    }

    /**
     * At most one selection is active, so this clears whichever it is; selectState is untouched,
     * so row 0 does not become checked.
     */
    public void clearSelection() {
        if (this.localSelected) {
            this.localSelected = false;
            notifyItemChanged(1);
            return;
        }
        setSelectedIndex(-1);
    }

    /**
     * Stops EffectManager from delivering onStateChanged to this adapter; call it once the adapter
     * is no longer shown.
     */
    public void release() {
        EffectManager.getInstance().removeListener(this);
    }

    @Override
    public void onClick(View view) {
        SourceRecord record;
        // Taps are ignored once the activity is finishing: no listener call and no rebind.
        if (!activity.isFinishing()) {
            boolean z = false;
            // Row 0 only resets selectState and informs the listener; localSelected and
            // selectedIndex stay as they are.
            if (view.getTag() instanceof Integer) {
                this.selectState = 0;
                listener.onClearSelection();
            } else if (view.getTag() instanceof LocalFile) {
                this.selectState = -2;
                // First tap selects the local row and drops any list selection; a tap on the
                // already-selected local row goes to onItemSelected instead.
                if (!this.localSelected) {
                    this.localSelected = true;
                    setSelectedIndex(-1);
                    notifyItemChanged(1);
                    listener.onLocalSelected(this.localFile.path, true);
                } else {
                    listener.onItemSelected(this.localFile.path, null);
                }
            } else if ((view.getTag() instanceof SourceRecord) && (record = (SourceRecord) view.getTag()) != null) {
                this.selectState = -2;
                byte state = EffectManager.getInstance().getState(record);
                // States 0 and 3 call select for the record; state 2 does nothing; state 1 either
                // selects it in EffectManager or, once selected there, moves or confirms this
                // adapter's selection.
                if (state != 0 && state != 3) {
                    if (state == 1) {
                        if (!EffectManager.getInstance().isSelected(record)) {
                            EffectManager.getInstance().select(record);
                        } else {
                            int indexOf = items.indexOf(record);
                            // A different row becomes the selection and is reported through
                            // onLocalSelected; tapping the current one again reports
                            // onItemSelected.
                            if (indexOf != this.selectedIndex) {
                                setSelectedIndex(indexOf);
                                listener.onLocalSelected(ItemUris.getLocalPath(record), true);
                                z = true;
                            } else {
                                listener.onItemSelected(ItemUris.getLocalPath(record), record);
                            }
                        }
                    }
                } else {
                    EffectManager.getInstance().select(record);
                }
                // z is true only when a new list row was just selected, which must deselect the
                // local row to keep the two selections exclusive.
                if (z && this.localSelected) {
                    this.localSelected = false;
                    notifyItemChanged(1);
                }
            }
            // Rebinds row 0 after every tap so its check follows the selectState set above.
            notifyItemChanged(0);
        }
    }

    @Override
    public int getItemCount() {
        return items.size() + headerCount();
    }

    /**
     * A path that does not exist changes nothing. The field is assigned before notifyItemInserted,
     * so getItemCount already counts the new row when RecyclerView asks.
     */
    public void setLocalFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            boolean z = localFile == null;
            this.localFile = new LocalFile(path, file.getName());
            // The first local file inserts row 1 and pushes list rows down; a replacement only
            // rebinds row 1.
            if (z) {
                notifyItemInserted(1);
            } else {
                notifyItemChanged(1);
            }
            if (!this.localSelected) {
                this.localSelected = true;
                // Runs after localFile is set, so headerCount is 2: an earlier selectedIndex of 3
                // rebinds position 5, where that row sits after the insertion.
                setSelectedIndex(-1);
            }
            listener.onLocalSelected(this.localFile.path, false);
            this.listener.onItemSelected(this.localFile.path, null);
            this.selectState = -2;
            // selectState -2 unchecks row 0, and this rebind shows it.
            notifyItemChanged(0);
        }
    }

    /**
     * Rebinds both the old and the new row, skipping whichever side is -1. Example: moving from 2
     * to 5 with no local file rebinds positions 3 and 6.
     */
    private void setSelectedIndex(int index) {
        if (this.selectedIndex != index) {
            int before = this.selectedIndex;
            this.selectedIndex = index;
            if (before != -1) {
                notifyItemChanged(before + headerCount());
            }
            if (index != -1) {
                notifyItemChanged(index + headerCount());
            }
        }
    }

    @Override
    public void onStateChanged(EffectInfo2 effectInfo, byte state) {
        if (activity.isFinishing()) {
            return;
        }
       // Only SourceRecords have rows here; other EffectInfo2 objects and records not in items are
       // ignored.
       if(effectInfo instanceof SourceRecord){
           int indexOf = items.indexOf(effectInfo);
           if (indexOf != -1) {
               notifyItemChanged(indexOf + headerCount());
           }
       }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // All rows share one layout and this adapter as click handler; onClick tells the kinds
        // apart by the tag set when binding.
        ItemViewHolder holder = new ItemViewHolder(StringUtils.inflate(viewGroup, R.layout.db, viewGroup, false), null);
        holder.itemView.setOnClickListener(this);
        return holder;
    }

}
