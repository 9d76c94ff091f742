/*
 * Drives the text-clip timeline of the video editor. A thumbnail strip (recyclerView) acts as the
 * playhead ruler, and each text layer has one horizontal row that shows its clips. Scrolling the
 * strip turns its pixel offset into currentTimeMs through timeScale and repeats the movement on
 * every row. Scrolling a row, or dragging a clip's seek bar, repeats the movement on the strip and
 * the other rows. refreshScale sets segmentCount, timelinePixels and the two ms/px ratios that
 * every conversion uses. itemRows, adapters and rowViews are index-aligned, and a clip's layer is
 * its index in all three. New items go through addClip, which uses canPlaceClip to find the first
 * row with room at the playhead, or else builds a new row.
 */
package com.torsavia.glitchvideo.edit.addtext;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.collagemaker.fragment.imagefragment.TextFragment;
import com.jalralin.collagemaker.photoproc.graphicsitems.ItemUtils;
import com.jalralin.collagemaker.photoproc.graphicsitems.TextItem;
import com.torsavia.glitchvideo.EditActivity;
import com.torsavia.glitchvideo.edit.bean.VideoBean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.bumptech.glide.Glide;
import unnamed.Logger2;
import unnamed.ToastUtils;
import unnamed.TextureUtils;
import unnamed.VideoPlayer;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

public class TextEditPanel implements View.OnClickListener, TextRangeSeekBar.RangeDragListener, TextRangeAdapter.RowListener {

    private EditActivity activity;
    private RecyclerView recyclerView;
    private TextView currentTimeText, totalTimeText;
    private View confirmView;
    /**
     * Total length in ms of the current video; replaced in onVideoChanged.
     */
    private long videoDuration = 0;

    /**
     * Kept so refreshScale can remove the old decoration before adding one built for the new
     * segment count.
     */
    private EdgeSpacingDecoration edgeDecoration;

    /**
     * Playhead time in ms, derived from the strip's scroll offset in onScrolled and used as the
     * start time of each new clip.
     */
    private long currentTimeMs = 0;
    /**
     * Milliseconds per timeline pixel, e.g. 30000 ms over 2700 px gives about 11.11.
     */
    private float timeScale;
    /**
     * Pixels per millisecond, the inverse of timeScale (about 0.09 in the same example).
     */
    private float pixelToTimeScale;
    /**
     * Full timeline width in px: one sixth of screenWidth per segment.
     */
    private int timelinePixels;
    private int segmentCount;
    /**
     * Row index of the clip most recently clicked, selected or placed; the existing-row branch of
     * addClip adds to this row.
     */
    private int currentLevel = 0;

    /**
     * Length in ms for the next clip. canPlaceClip sets it as a side effect and addClip reads it.
     */
    private long newClipDuration;

    private List<TextRangeAdapter> adapters = new ArrayList<>();
    /**
     * Static, so it is shared by every panel instance; set from rowViews.size() in the constructor
     * and in addClip.
     */
    private static int trackCount = 1;
    /**
     * One clip list per row. Each list is the same object its TextRangeAdapter shows, so changes
     * made through the adapter appear here too.
     */
    private List<List<TextClip>> itemRows = new ArrayList<>();
    private TextItem selectedItem;
    private final TextView leftActionView;
    private final TextView rightActionView;
    /**
     * Added to a clip's start time whenever the player seeks to that clip.
     */
    private final int seekOffset;
    private TimelineCallback callback;


    private List<CusRecyclerView> rowViews;
    private final ScrollView scrollContainer;
    private final LinearLayout rowContainer;
    private VideoPlayer playerController;
    /**
     * Minimum change in scroll offset, in px, that onScrolled treats as movement.
     */
    private int scrollThreshold;
    private boolean userScrolled;
    /**
     * Offset seen by the last handled onScrolled call. Moves below scrollThreshold leave it
     * unchanged, so small moves add up until they cross the threshold.
     */
    private int lastScrollOffset;
    /**
     * Listener on the thumbnail strip: pauses image loading while the strip moves, repeats its
     * motion on the rows and turns its offset into currentTimeMs.
     */
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // newState 是当前 RecyclerView 的滚动状态
            if (newState == 0) {
                // State 0 is RecyclerView.SCROLL_STATE_IDLE, so Glide requests resume only once
                // scrolling stops.
                Glide.with(activity).resumeRequests();
            }else {
                Glide.with(activity).pauseRequests();
            }
            // The callback must be a VideoTextFragment, since it is cast to one here and in every
            // other callback use.
            if (callback != null) {
                ((VideoTextFragment) callback).onThumbScrollStart(recyclerView, newState, true);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            LinearLayoutManager manager = (LinearLayoutManager) TextEditPanel.this.recyclerView.getLayoutManager();
            int firstPosition = manager.findFirstVisibleItemPosition();

            View firstChild = manager.findViewByPosition(firstPosition);

            // Treats all thumbnails as equal in width: offset = firstPosition × width − left. At
            // rest, item 0 sits screenWidth/2 in from the edge decoration, so the offset is
            // −screenWidth/2.
            int currentScrollOffset = firstChild == null ? 0 : firstPosition * firstChild.getWidth() - firstChild.getLeft();

            int offsetDiff = Math.abs(lastScrollOffset - currentScrollOffset);
            if (offsetDiff < scrollThreshold) {
                userScrolled = false;
                return;
            } else {
                userScrolled = true;
            }
            // Rows follow only while the strip itself is being dragged or flung. A scrollBy issued
            // from elsewhere leaves the strip idle, so that movement is not passed back to the
            // rows.
            if (recyclerView.getScrollState() != 0 && rowViews != null) {

                try {
                    for (int i = 0; i < rowViews.size(); i++) {
                        rowViews.get(i).scrollBy(dx, dy);
                    }
                } catch (Throwable ignored) {

                }
            }
            // At −screenWidth/2 the playhead is on the left edge of the first thumbnail, so the
            // time is exactly 0.
            if (currentScrollOffset == -TextThumbAdapter.screenWidth / 2) {
                currentTimeMs = 0;
            } else {
                // The playhead is at the screen centre, so half a screen is added before
                // converting. E.g. offset 0 with screenWidth 1080 and timeScale 11.11 gives
                // ceil(540 × 11.11) ≈ 6000 ms, clamped to videoDuration.
                currentTimeMs = (long) Math.ceil((currentScrollOffset + TextThumbAdapter.screenWidth * 1.0f / 2) * timeScale);
                if (currentTimeMs > videoDuration) {
                    currentTimeMs = videoDuration;
                }
            }

            currentTimeText.setText(TextureUtils.formatTime(currentTimeMs, true));
            lastScrollOffset = currentScrollOffset;


            if (callback != null) {
                ((VideoTextFragment) callback).onThumbScrolled(recyclerView, dx, dy, currentTimeMs, true, false);
            }
        }
    };

    public TextEditPanel(Context context, RecyclerView recyclerView, TextView currentTimeText,
                         TextView totalTimeText, View confirmView,
                         TextView leftActionView, TextView rightActionView,
                         long videoDuration, TimelineCallback callback,
                         List<CusRecyclerView> rowViews, LinearLayout rowContainer,
                         ScrollView scrollContainer,
                         VideoPlayer playerController, int seekOffset) {
        // The context must be an EditActivity, since it is cast.
        this.activity = (EditActivity) context;
        this.recyclerView = recyclerView;
        this.currentTimeText = currentTimeText;
        this.totalTimeText = totalTimeText;
        this.confirmView = confirmView;
        this.videoDuration = videoDuration;
        this.rowContainer = rowContainer;
        this.scrollContainer = scrollContainer;
        this.leftActionView = leftActionView;
        this.rightActionView = rightActionView;
        this.playerController = playerController;
        this.seekOffset = seekOffset;
        this.callback = callback;
        this.rowViews = rowViews;
        trackCount = this.rowViews.size();
        itemRows.clear();
        adapters.clear();
        // Row i gets list i and adapter i with row index i, which keeps the three lists
        // index-aligned.
        for (int i = 0; i < trackCount; i++) {
            List<TextClip> rowItems = new ArrayList<>();
            CusRecyclerView rv = this.rowViews.get(i);
            itemRows.add(rowItems);
            rv.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            TextRangeAdapter adapter = new TextRangeAdapter(this.activity, rowItems, timeScale, this, i);
            adapter.setListener(this);
            rv.setAdapter(adapter);
            // Each row gets the same half-screen end padding as the strip, so a clip's pixel
            // position lines up with the strip's.
            rv.addItemDecoration(new TextSpacingDecoration(TextThumbAdapter.screenWidth / 2, rowItems));
            adapters.add(adapter);
        }
        this.recyclerView.addOnScrollListener(scrollListener);
        // The listener is also stored as the strip's tag, so code that holds only the view can
        // reach it.
        recyclerView.setTag(scrollListener);
        confirmView.setOnClickListener(this);
        leftActionView.setOnClickListener(this);
        rightActionView.setOnClickListener(this);
        // Runs after the rows are built; it sets the scale fields and replaces the strip's edge
        // decoration.
        refreshScale();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Removes the item that onItemSelected last stored and reports the removal to the
            // activity.
            case R.id.ie: // Delete
                ItemUtils.removeItem(selectedItem);
                activity.onTextItemRemoved(selectedItem);
                androidx.core.app.c.d(activity, TextFragment.class);
                break;
            case R.id.c_:
                if (playerController.isPlaying()) {
                    playerController.pause();
                }
                // Less than one second of video is left after the playhead, so no new text is
                // started and a message is shown instead.
                if (videoDuration - currentTimeMs < 1000) {
                    ToastUtils.show(activity.getResources().getString(R.string.tj));
                    return;
                }
                // Clears the current selection and its row highlight before the activity opens
                // text entry at the playhead time.
                TextItem textItem = ItemUtils.getSelectedTextItem();
                ItemUtils.clearSelection();
                deselectItem(textItem);
                activity.itemView.setPlaybackTime(currentTimeMs);
                activity.showTextFragment();

                break;
            case R.id.j_:
                // Nothing to edit without a selection and a player.
                if (selectedItem == null || playerController == null) {
                    break;
                }
                TextFragment fragment = (TextFragment) androidx.core.app.c.a(activity, TextFragment.class);

                // When the lookup returns null, the second call is made with edit mode 3 in the
                // bundle.
                if (fragment == null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("EXTRA_KEY_EDIT_TEXT_MODE", 3);

                    androidx.core.app.c.a(activity, TextFragment.class, bundle, R.id.kp, true, true);
                }

                // Seeks to the item's start plus seekOffset. The timeline scroll is posted so it
                // runs after any pending layout.
                playerController.seekTo((int) selectedItem.getStartTime() + seekOffset, false);
                postOnTimeline(() -> {
                    scrollToTime(selectedItem.getStartTime());
                });
                break;
        }
    }

    /**
     * Derives the timeline geometry from videoDuration, at about one segment per two seconds and
     * at least one. E.g. 30000 ms gives (int)(30000/6000 × 6)/2 = 15, and 5000 ms gives max(1,
     * 5/2) = 2. With screenWidth 1080 the width is 180 × 15 = 2700 px, giving ratios of 11.11
     * ms/px and 0.09 px/ms. The time labels are reset to 0 and to the full duration.
     */
    private void refreshScale() {
        if (videoDuration <= 6000) {
            // Integer division: 1999 ms gives 0, which max raises to 1.
            segmentCount = (int) Math.max(1, (videoDuration / 1000) / 2);
        } else {
            segmentCount = (int) (videoDuration * 1.0f / 6000 * 6) / 2;
        }

        if (callback != null) {
            ((VideoTextFragment) callback).resetThumbs(segmentCount);
        }
        timelinePixels = (TextThumbAdapter.screenWidth / 6) * segmentCount;
        // Replaced rather than updated because the decoration's item count is fixed when it is
        // built.
        if (edgeDecoration != null) {
            recyclerView.removeItemDecoration(edgeDecoration);
            edgeDecoration = null;
        }
        edgeDecoration = new EdgeSpacingDecoration(TextThumbAdapter.screenWidth / 2, segmentCount);
        recyclerView.addItemDecoration(edgeDecoration);
        timeScale = videoDuration * 1.0f / timelinePixels * 1.0f;
        pixelToTimeScale = timelinePixels * 1.0f / videoDuration * 1.0f;
        ((TextThumbAdapter) recyclerView.getAdapter()).setZoom(timeScale);

        currentTimeText.setText(TextureUtils.formatTime(0, true));
        totalTimeText.setText(TextureUtils.formatTime(videoDuration, true));
    }

    /**
     * Converts each clip's stored pixel bounds back to times with the current timeScale, then
     * redraws each row. E.g. startPx 270 at 11.11 ms/px gives 3000 ms. Does nothing once the
     * activity is finishing.
     */
    public void rescaleItems() {
        if (activity instanceof Activity && ((Activity) activity).isFinishing()) {
            return;
        }

        for (int i = 0; i < itemRows.size(); i++) {
            List<TextClip> items = itemRows.get(i);
            for (int j = 0; j < items.size(); j++) {
                TextClip clip = items.get(j);
                long startTime = Math.round(clip.getStartPx() * timeScale);
                long endTime = Math.round(clip.getEndPx() * timeScale);
                clip.setStartTime(startTime);
                clip.setEndTime(endTime);
            }
            // A failed row redraw is logged and the loop goes on with the next row.
            try {
                adapters.get(i).notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Records the clip's layer as currentLevel and removes the clip through that row's adapter.
     * This also updates itemRows, since they share the list. Errors such as an out-of-range layer
     * are only logged.
     */
    public void removeClip(TextClip clip) {
        try {
            currentLevel = clip.getLayer();
            adapters.get(currentLevel).removeItem(clip);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public float getPixelToTimeScale() {
        return pixelToTimeScale;
    }

    /**
     * Defers the runnable to the strip's message queue so it runs after the current layout;
     * skipped when there is no strip.
     */
    void postOnTimeline(Runnable runnable) {
        if (recyclerView != null) {
            recyclerView.post(runnable);
        }
    }

    public void onClipClicked(TextClip clip, int level) {
        currentLevel = level;
        // Clicking the clip of the selected item doesn't change the selection; it only pauses
        // running playback.
        if (activity != null && !clip.getItem().selected) {
            // Clicking another clip moves the selection: the old item is deselected, and the new
            // one is selected in the holder and highlighted as a non-touch selection.
            TextItem selected = ItemUtils.getSelectedTextItem();
            deselectItem(selected);
            TextItem textItem = clip.getItem();
            ItemUtils.selectItemInHolder(textItem);
            onItemSelected(textItem, false);
            activity.setEditLayoutProgress(0);
        } else {
            if (activity != null && !activity.isFinishing() && activity.getPlayer() != null && activity.getPlayer().isPlaying()) {
                activity.getPlayer().pause();
            }
        }
    }

    /**
     * Rebuilds the scale for a new video and refits every clip. Clips that start less than one
     * second before the new end are dropped together with their items; the others have their end
     * clamped and their pixel bounds recomputed. E.g. with a new duration of 5000 ms, a clip
     * starting at 4200 ms is removed (4200 + 1000 > 5000), and one from 2000 to 6000 ms becomes
     * 2000 to 5000 ms.
     */
    public void onVideoChanged(VideoBean videoBean) {
        videoDuration = videoBean.getCutInfo().getDuration();
        refreshScale();
        for (int i = 0; i < adapters.size(); i++) {
            List<TextClip> items = itemRows.get(i);
            if (items != null) {
                // The iterator lets clips be removed while the list is being walked.
                Iterator<TextClip> it = items.iterator();
                while (it.hasNext()) {
                    TextClip clip = it.next();
                    clip.setScale(pixelToTimeScale);
                    clip.setMaxWidth(timelinePixels);
                    clip.setDuration(videoDuration);
                    long startTime = clip.getStartTime();
                    long endTime = clip.getEndTime();
                    if (startTime + 1000 > videoDuration) {
                        it.remove();
                        ItemUtils.removeItem(clip.getItem());
                        activity.setEditLayoutProgress(1);
                    } else {
                        if (endTime > videoDuration) {
                            endTime = videoDuration;
                        }
                        clip.setStartPx(Math.round(startTime * pixelToTimeScale));
                        clip.setEndPx(Math.round(endTime * pixelToTimeScale));
                        clip.setStartTime(startTime);
                        clip.setEndTime(endTime);
                    }
                }
            }
            // The row's seek bar takes the new timeline width before the redraw.
            adapters.get(i).setRangePosition(timelinePixels);
            adapters.get(i).notifyDataSetChanged();
        }
    }

    /**
     * Called when a seek-bar touch ends in a row. Records the row and passes the playhead time to
     * the activity's item view.
     */
    public void onClipSelected(TextClip clip, int level) {
        currentLevel = level;
        activity.itemView.setPlaybackTime(currentTimeMs);
        activity.setEditLayoutProgress(0);
    }

    /**
     * Called from the adapter's onReleased. It selects the released clip's item with the same
     * steps as the selection branch of onClipClicked, but without checking whether the item is
     * already selected.
     */
    public void onClipDeleted(TextClip clip, int level) {
        TextItem selected = ItemUtils.getSelectedTextItem();
        deselectItem(selected);
        TextItem textItem = clip.getItem();
        ItemUtils.selectItemInHolder(textItem);
        onItemSelected(textItem, false);
        activity.setEditLayoutProgress(0);
    }

    /**
     * An item's tag holds its TextClip, whose layer picks the row. Position −1 clears that row's
     * highlight, and the action buttons are greyed when no text index is selected. Items without a
     * tag are ignored.
     */
    public void deselectItem(TextItem item) {
        if (item == null) {
            return;
        }
        TextClip tag = (TextClip) item.getTag();
        if (tag == null) {
            return;
        }
        int layer = tag.getLayer();
        adapters.get(layer).setSelectedPosition(-1);
        updateButtonStates(false);
    }

    /**
     * Places a new clip for the item at currentTimeMs. Rows are tried from 0 upward with
     * canPlaceClip, and the first row that fits gets the clip. Otherwise a new row is built: it is
     * inflated at the top of rowContainer but appended to rowViews, adapters and itemRows, so the
     * newest layer has the highest index and is drawn on top. Ends with the item selected.
     */
    public void addClip(TextItem item) {
        boolean needCreateNew;
        // With no rows, needCreateNew is canPlaceClip's result for an empty list. If that result
        // is false, adapters is still empty, so a row is created below anyway.
        if (trackCount == 0) {
            needCreateNew = canPlaceClip(new ArrayList<>());
        } else {
            needCreateNew = true;
            // 从第一层开始尝试添加
            for (int i = 0; i < trackCount; i++) {
                List<TextClip> items = itemRows.get(i);
                if (canPlaceClip(items)) {
                    currentLevel = i;
                    needCreateNew = false;
                    break;
                }
            }
        }

        if (needCreateNew || adapters.size() == 0) {
            // 创建 新轨道
            newClipDuration = 4000;
            long clipEndTime = currentTimeMs + newClipDuration;
            TextClip clip = new TextClip(item, currentTimeMs, Math.min(videoDuration, clipEndTime), timelinePixels, pixelToTimeScale, videoDuration);
            item.setTag(clip);
            List<TextClip> newItems = new ArrayList<>();
            itemRows.add(newItems);
            View view = View.inflate(activity, R.layout.di, null);
            // Index 0 puts the new row first in the container, above the older rows.
            rowContainer.addView(view, 0);
            CusRecyclerView rowView = view.findViewById(R.id.ul);
            rowViews.add(rowView);
            rowView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
            trackCount = rowViews.size();
            // The new row's layer is its index at the end of the aligned lists.
            currentLevel = (trackCount > 0) ? trackCount - 1 : 0;
            TextRangeAdapter adapter = new TextRangeAdapter(activity, newItems, timeScale, this, currentLevel);
            adapter.setListener(this);
            rowView.setAdapter(adapter);
            rowView.addItemDecoration(new TextSpacingDecoration(TextThumbAdapter.screenWidth / 2, newItems));
            adapters.add(adapter);
            clip.setLayer(currentLevel);
            adapter.addItem(clip);
            // isEmpty reports whether the row had no clips before this add. A first clip needs its
            // row scrolled to its start so it sits under the playhead like the other rows, and the
            // 10 ms delay gives the new view time to attach.
            if (adapter.isEmpty()) {
                rowView.postDelayed(() -> {
                    try {
                        rowView.scrollBy(clip.getStartPx(), 0);
                    } catch (Throwable ignored) {

                    }
                }, 10);
            }
            // A row passes its motion to the strip and to every other row only while the user is
            // scrolling it (non-idle state), so their scrollBy calls do not bounce back.
            rowView.addOnScrollListener(new ScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    if (callback != null) {
                        ((VideoTextFragment) callback).onThumbScrollStart(recyclerView, newState, false);
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    if (callback != null) {
                        ((VideoTextFragment) callback).onThumbScrolled(recyclerView, dx, dy, currentTimeMs, false, recyclerView.getScrollState() != 0);
                    }
                    if (recyclerView.getScrollState() != 0) {
                        try {
                            TextEditPanel.this.recyclerView.scrollBy(dx, dy);
                            for (int i = 0; i < rowViews.size(); i++) {
                                if (rowViews.get(i) != recyclerView) {
                                    rowViews.get(i).scrollBy(dx, dy);
                                }
                            }
                        } catch (Throwable ignored) {

                        }
                    }
                }
            });
        } else {
            // 添加到已有轨道
            long clipEndTime = currentTimeMs + newClipDuration;
            // Uses the length that canPlaceClip stored for this row.
            TextClip clip = new TextClip(item, currentTimeMs, Math.min(videoDuration, clipEndTime), timelinePixels, pixelToTimeScale, videoDuration);
            item.setTag(clip);
            clip.setLayer(currentLevel);
            TextRangeAdapter adapter = adapters.get(currentLevel);
            adapter.addItem(clip);
            // A row that was empty is scrolled at once so the clip sits under the playhead.
            if (adapter.isEmpty()) {
                RecyclerView rowView = rowViews.get(currentLevel);
                try {
                    rowView.scrollBy(clip.getStartPx(), 0);
                } catch (Throwable ignored) {

                }
            }
        }
        // Selected as a touch, so the vertical container scrolls to show the clip's row.
        onItemSelected(item, true);
    }

    /**
     * Checks whether a clip can start at currentTimeMs in the given row, and sets newClipDuration
     * as a side effect. All comparisons are in pixels: duration is the one-second minimum and
     * maxDuration the four-second target. It expects the clips sorted by startPx, which
     * TextRangeAdapter.addItem maintains.
     */
    private boolean canPlaceClip(List<TextClip> items) {
        float duration =  1000 * pixelToTimeScale;
        float maxDuration = 4000 * pixelToTimeScale;
        // Empty row: a clip fits if at least one second of timeline remains. E.g. a 2700 px
        // timeline at 0.09 px/ms with the playhead at 28000 ms (2520 px) leaves 180 px, so it fits
        // with min(round(180 × 11.11), 4000) = 2000 ms.
        if (items.isEmpty()){
            boolean canPlace = timelinePixels - currentTimeMs*pixelToTimeScale >= duration;
            // 如果可以放置，设置 newClipDuration
            if (canPlace) {
                newClipDuration = Math.min(Math.round((timelinePixels - currentTimeMs*pixelToTimeScale) * timeScale), 4000);

            }
            return canPlace;
        }
        int size = items.size();
        int currentStartPx = (int) (currentTimeMs*pixelToTimeScale);
        for (int i = 0; i < size; i++) {
            TextClip item = items.get(i);
            if (item != null) {
                int itemStart = item.getStartPx();
                int itemEnd = item.getEndPx();
                // The playhead falls inside an existing clip, so this row has no room at that
                // time.
                if (itemStart <= currentStartPx && itemEnd >= currentStartPx) {
                    return false;
                }
                // First clip to the right of the playhead: the gap up to its start decides. E.g.
                // playhead at 450 px, clip at 600 px and maxDuration 360 px: 810 is not before
                // 600, and the 150 px gap is above the 90 px minimum, so the length is min(4000,
                // round(150 × 11.11)) = 1667 ms.
                if (itemStart > currentStartPx) {
                    boolean canPlace = currentStartPx + maxDuration < itemStart;
                    if (canPlace) {
                        newClipDuration = 4000;
                    } else {
                        float gap = itemStart - currentStartPx;
                        if (gap < duration) {
                            return false;
                        }
                        newClipDuration = Math.min(4000, Math.round(gap * timeScale));
                    }
                    return true;
                }
                int itemIndex = items.indexOf(item);
                // Index clamping makes next the same clip as item when item is the last clip.
                TextClip previous = items.get(Math.max(0, itemIndex - 1));
                TextClip next = items.get(Math.min(size - 1, itemIndex + 1));
                // The playhead lies between this clip's end and the next clip's start, and the
                // same gap rule applies.
                if (itemEnd < currentStartPx && currentStartPx < next.getStartPx()) {
                    boolean canPlace = currentStartPx + maxDuration < next.getStartPx();
                    if (canPlace) {
                        newClipDuration = 4000;
                    } else {
                        float gap = next.getStartPx() - currentStartPx;
                        if (gap < duration) {
                            return false;
                        }
                        newClipDuration = Math.min(4000, Math.round(gap * timeScale));
                    }
                    return true;
                } else if (item == next) {
                    boolean canPlace = timelinePixels - currentTimeMs*pixelToTimeScale >= duration;
                    newClipDuration = Math.min(4000, Math.round(Math.round(timelinePixels - currentTimeMs*pixelToTimeScale) * timeScale));
                    return canPlace;
                }
            }
        }
        return false;
    }


    /**
     * Called when a row's seek bar scrolls. Every row moves by dx, and the strip follows only when
     * idle, so a strip the user is already moving is left alone. Errors are ignored.
     */
    public void onRangeScrolled(TextRangeSeekBar textRangeSeekBar, int dx, int dy) {
        try {
            for (int i = 0; i < rowViews.size(); i++) {
                rowViews.get(i).scrollBy(dx, 0);
            }
            if (recyclerView.getScrollState() == 0) {
                recyclerView.scrollBy(dx, dy);
            }
            if (callback == null) {
                return;
            }
            ((VideoTextFragment) callback).onThumbScrolled(recyclerView, dx, dy, currentTimeMs, true, true);
        } catch (Throwable ignored) {

        }
    }

    /**
     * Converts the clip's start from px to ms, subtracts the playhead time and converts the
     * difference back to px. E.g. startPx 450 at 11.11 ms/px is 5000 ms, and from 3000 ms that
     * gives 2000 × 0.09 = 180 px. Runs only when the strip is idle; the scroll listener then
     * updates the time.
     */
    public void scrollToClip(TextClip clip) {
        int deltaPx = (int) ((clip.getStartPx()*timeScale - currentTimeMs) * pixelToTimeScale);

        try {
            if (recyclerView.getScrollState() == 0) {
                recyclerView.smoothScrollBy(deltaPx, 0);
            }
        } catch (Throwable ignored) {

        }
    }

    /**
     * Like scrollToTime, but with a px-per-ms ratio supplied by the caller; when first is true it
     * scrolls the full timeline width instead. Skipped while the strip is moving, so the user's
     * scroll takes precedence.
     */
    public void scrollToTimeScaled(long currentTimeMs, float timeScale, boolean first) {
        if (recyclerView == null || rowViews == null || recyclerView.getScrollState() != 0) {
            return;
        }
        int deltaPx = first ? timelinePixels : (int) Math.ceil((currentTimeMs - this.currentTimeMs) * timeScale);

        try {
            for (int i = 0; i < rowViews.size(); i++) {
                rowViews.get(i).scrollBy(deltaPx, 0);
            }
            recyclerView.scrollBy(deltaPx, 0);
        } catch (Throwable ignored) {

        }
    }

    /**
     * Moves every row, then the strip, by the pixel distance from the current playhead, rounded
     * up; e.g. 3000 to 5000 ms at 0.09 px/ms is 180 px. Rows are moved here because an idle strip
     * does not pass its motion on, and the strip's listener recomputes currentTimeMs.
     */
    public void scrollToTime(long currentTimeMs) {
        if (recyclerView == null || rowViews == null || recyclerView.getScrollState() != 0) {
            return;
        }
        int deltaPx = (int) Math.ceil((currentTimeMs - this.currentTimeMs) * pixelToTimeScale);

        try {
            for (int i = 0; i < rowViews.size(); i++) {
                rowViews.get(i).scrollBy(deltaPx, 0);
            }
            recyclerView.scrollBy(deltaPx, 0);
        } catch (Throwable ignored) {

        }
    }

    /**
     * Stores the selection, highlights the clip in its row and scrolls the vertical container. The
     * newest row is shown on top, so for a touch the offset is (size − level − 1) × 32 passed
     * through dpToPx; e.g. with 3 rows, level 0 gives 64 and level 2 gives 0. Without a touch,
     * only the top row scrolls the container to 0.
     */
    public void onItemSelected(TextItem item, boolean isTouch) {
        selectedItem = item;
        TextClip tag = (TextClip) item.getTag();
        // An item without a clip tag is still stored as selected, but nothing is highlighted.
        if (tag == null) {
            return;
        }
        int level = tag.getLayer();
        List<TextClip> items = itemRows.get(level);
        int index = items.indexOf(tag);
        adapters.get(level).setSelectedPosition(index);
        Logger2.log("tag", "----- onSelected level:" + level + ",isTouch:" + isTouch);
        if (isTouch) {
            int rowIndex = rowViews.size() - level;
            if (rowIndex > 0) {
                rowIndex--;
            }
            int offset = TextureUtils.dpToPx(activity, rowIndex * 32);
            scrollContainer.scrollTo(0, offset);
        } else {
            if (level == rowViews.size() - 1) {
                scrollContainer.scrollTo(0, 0);
            }
        }
        updateButtonStates(true);
    }

    /**
     * Both action views are disabled, recoloured and given the first drawable of each pair only
     * when no text is selected (index −1) and alwaysEnable is false; in every other case they are
     * enabled.
     */
    public void updateButtonStates(boolean alwaysEnable) {
        int selectedTextIndex = ItemUtils.getSelectedTextIndex();

        leftActionView.setTextColor(activity.getResources().getColor(selectedTextIndex == -1 && !alwaysEnable? R.color.by : R.color.c6));
        rightActionView.setTextColor(activity.getResources().getColor(selectedTextIndex == -1 && !alwaysEnable ? R.color.by : R.color.c6));

        leftActionView.setEnabled(selectedTextIndex == -1 && !alwaysEnable ? false : true);
        rightActionView.setEnabled(selectedTextIndex == -1 && !alwaysEnable ? false : true);

        Drawable leftDrawable = activity.getResources().getDrawable(selectedTextIndex == -1 && !alwaysEnable ? R.drawable.a2t : R.drawable.a2m);
        // setCompoundDrawables draws with the drawable's own bounds, so these are set to its
        // minimum size first.
        leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
        leftActionView.setCompoundDrawables(null, leftDrawable, null, null);

        Drawable rightDrawable = activity.getResources().getDrawable(selectedTextIndex == -1 && !alwaysEnable ? R.drawable.a2s : R.drawable.a2l);
        rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
        rightActionView.setCompoundDrawables(null, rightDrawable, null, null);
    }

    /**
     * Declares no methods; the panel casts its callback to VideoTextFragment to call it.
     */
    public interface TimelineCallback {

    }


}
