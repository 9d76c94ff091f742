/*
 * Feeds one timeline row. All clips of the row are drawn by a single TextRangeSeekBar bound at
 * position 0, which receives the row's whole clip list and the full timeline width; views for
 * other positions get width 0. That seek bar becomes activeSeekBar, through which selection, width
 * changes and handle drags are applied. Touch events are forwarded, with this row's index, to the
 * listener cast to TextEditPanel. The list is shared with the panel's itemRows, so adds and
 * removals here change the panel's data.
 */
package com.torsavia.glitchvideo.edit.addtext;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

import unnamed.RangeSeekBarView;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

public class TextRangeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RangeSeekBarView.OnRangeChangeListener, TextRangeSeekBar.RangeChangeListener {

    private List<TextClip> items;
    private LayoutInflater inflater;
    private TextRangeSeekBar.RangeDragListener seekBarCallback;
    /**
     * True when the list was empty before the last addItem call, or was null.
     */
    private boolean empty;
    private TextRangeSeekBar activeSeekBar;
    /**
     * Allows only one delayed retry of setSelectedPosition over this adapter's life.
     */
    private boolean retryPending = true;

    public TextRangeAdapter(Context context, List<TextClip> items, float timeScale,
                            TextRangeSeekBar.RangeDragListener seekBarCallback, int rowIndex) {
        this.items = items;
        inflater = LayoutInflater.from(context);
        this.seekBarCallback = seekBarCallback;
        this.rowIndex = rowIndex;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.fk, parent, false);
        return new SeekBarHolder(view);
    }

    private RowListener listener;
    private int rowIndex;

    public void onClipClicked(TextClip textClip) {
        if (listener != null) {
            ((TextEditPanel) listener).onClipClicked(textClip, rowIndex);
        }
    }


    public void removeItem(TextClip textClip) {
        items.remove(textClip);
        try {
            notifyDataSetChanged();
        } catch (Exception ignored) {

        }
    }

    public void setSelectedPosition(int selectedPosition) {
        if (activeSeekBar == null) {
            // 控件尚未绑定时延迟重试一次
            if (retryPending) {
                // If the seek bar is still unbound 100 ms later, the retried call finds
                // retryPending false and returns without scheduling another retry.
                new Handler().postDelayed(() -> {
                    retryPending = false;
                    setSelectedPosition(selectedPosition);
                }, 100);
            }
            return;
        }
        activeSeekBar.setSelectedIndex(selectedPosition);
        activeSeekBar.redraw();
    }

    public boolean isEmpty() {
        return empty;
    }

    public void setListener(RowListener listener) {
        this.listener = listener;
    }

    public void setRangePosition(int timelinePixels) {
        if (activeSeekBar == null) {
            return;
        }
        activeSeekBar.setViewWidth(timelinePixels);

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SeekBarHolder holder1 = (SeekBarHolder) holder;

        TextClip clip = items.get(position);
        ViewGroup.LayoutParams lp = holder1.seekBar.getLayoutParams();
        // Only position 0 takes a width, the timeline width stored on the clip, so the first view
        // spans the whole row.
        lp.width = position == 0 ? clip.getMaxWidth() : 0;
        holder1.seekBar.setLayoutParams(lp);
        holder1.seekBar.setTag(position);
        holder1.seekBar.setOnRangeChangeListener(this);
        holder1.seekBar.redraw();
        if (position == 0) {
            // The seek bar last bound at position 0 is the one used afterwards.
            activeSeekBar = holder1.seekBar;
            activeSeekBar.setChangeListener(seekBarCallback);
            activeSeekBar.setReleaseListener(this);
        }
    }

    public void addItem(TextClip clip) {
        if (items == null) {
            empty = true;
            return;
        }
        empty = items.isEmpty();
        items.add(clip);
        // Keeps clips ordered by startPx with nulls last, which canPlaceClip relies on.
        Collections.sort(items, (o1, o2) -> {
            if (o1 == null) {
                return 1;
            }
            if (o2 == null) {
                return -1;
            }
            return ((TextClip) o1).getStartPx() - ((TextClip) o2).getStartPx();
        });
        try {
            notifyDataSetChanged();
        } catch (Exception ignored) {

        }


    }

    private final class SeekBarHolder extends RecyclerView.ViewHolder {

        TextRangeSeekBar seekBar;

        SeekBarHolder(View itemView) {
            super(itemView);
            seekBar = itemView.findViewById(R.id.x3);
            // Each holder's seek bar receives the whole row list, not a single clip.
            seekBar.setRanges(items);

        }
    }

    public interface RowListener {
    }

    @Override
    public void onStartTrackingTouch(RangeSeekBarView slider, int state) {
    }

    @Override
    public void onStopTrackingTouch(RangeSeekBarView slider, int state) {
        // When a touch ends, the seek bar's selected clip is reported to the panel.
        if (listener != null && activeSeekBar != null) {
            TextClip clip = activeSeekBar.getSelectedRange();
            ((TextEditPanel) listener).onClipSelected(clip, rowIndex);
        }
    }

    @Override
    public void onRangeChanged(RangeSeekBarView slider, int index, float value, float pressure) {
        ((Integer) ((TextRangeSeekBar) slider).getTag()).intValue();
        // Handle 1 moves the selected clip's start and handle 2 its end, both as fractions.
        if (index == 1) {
            if (activeSeekBar != null && activeSeekBar.getSelectedRange() != null) {
                activeSeekBar.getSelectedRange().setStartFraction(value);
            }
        } else if (index == 2) {
            if (activeSeekBar != null && activeSeekBar.getSelectedRange() != null) {
                activeSeekBar.getSelectedRange().setEndFraction(value);
            }
        }
    }

    /**
     * Null releases are ignored; the others go to the panel's onClipDeleted with this row.
     */
    public void onReleased(TextClip textClip) {
        if (textClip == null) {
            return;
        }

        if (listener != null) {
            ((TextEditPanel) listener).onClipDeleted(textClip, rowIndex);
        }
    }

    public void onClipProgress(TextClip clip, float progress) {
    }

}
