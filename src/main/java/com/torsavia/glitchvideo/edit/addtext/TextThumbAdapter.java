/*
 * Fills a horizontal strip with video frame thumbnails, one fixed-width cell per entry in a
 * placeholder list whose size alone matters. Binding turns a cell position into a time using zoom
 * and offset. It then walks the cumulative source widths to pick the file that holds that time and
 * asks Glide to decode the frame at the time measured from that file's start. initItems must run
 * before the adapter is attached, because getItemCount reads the list. A positive zoom must be set
 * before any cell loads.
 */
package com.torsavia.glitchvideo.edit.addtext;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import unnamed.DimensionUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.BitmapTypeRequest;
import unnamed.VideoThumbnailDecoder;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

public class TextThumbAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    private List<Object> items;
    /**
     * Static and overwritten by each constructor, so every instance and every holder share the
     * latest measurements.
     */
    public static int horizontalPadding;
    public static int screenWidth = 720;
    public static int contentWidth;
    private float zoom;
    private long accumulatedTime;
    private ArrayList<String> paths;
    private ArrayList<Integer> widths;
    private int thumbWidth;
    private long offset;

    public TextThumbAdapter(Context context, ArrayList<String> paths, ArrayList<Integer> widths) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        screenWidth = DimensionUtils.getScreenWidth(this.context);
        horizontalPadding = DimensionUtils.dpToPx(context, 0.0f);
        contentWidth = screenWidth - horizontalPadding * 2;
        // One sixth of the usable width, matching the cell width that ThumbHolder sets through
        // MAX_COUNT.
        thumbWidth = contentWidth / 6;
        this.paths = paths;
        this.widths = widths;
    }

    /**
     * Rebinds every cell, since each cell's time depends on zoom.
     */
    public void setZoom(float zoom) {
        this.zoom = zoom;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.fl, parent, false);
        return new ThumbHolder(view);
    }

    /**
     * Sets capacity only; the list starts empty and grows as callers add entries through getItems.
     */
    public void initItems(int count) {
        items = new ArrayList<Object>(count);
    }

    public List<Object> getItems() {
        return items;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (zoom <= 0) {
            return;
        }
        // With thumbWidth 120 and zoom 50, cell 3 lies 18000 past the offset; an offset of 2000
        // makes it 20000. index is round(2000/50/120)+3 = 3 and only makes each cell's request URI
        // distinct.
        long currentL = (long) Math.round(position * thumbWidth * zoom);
        int index = Math.round(offset / this.zoom / thumbWidth) + position;
        String path = "";
        currentL += offset;
        // A field, so it is reset on every bind before the walk sums the lengths of the sources
        // ahead of the chosen one.
        accumulatedTime = 0;
        if (widths != null) {
            // find the source whose cumulative length reaches this position; falls back to the first one
            int pathIndex = 0;
            long totalWSb = 0;
            // With widths [10000, 15000] and currentL 20000, j=0 reaches 10000 and j=1 reaches
            // 25000 with accumulatedTime 10000, so the second path is decoded at 10000.
            for (int j = 0; j < widths.size(); j++) {
                totalWSb += widths.get(j);
                if (j > 0) {
                    accumulatedTime += widths.get(j - 1);
                }
                if (totalWSb >= currentL) {
                    pathIndex = j;
                    break;
                }
            }
            // A missing entry or a null list is swallowed, and path keeps its initial value.
            try {
                path = paths.get(pathIndex);
            } catch (Exception ignored) {
            }
        }
        BitmapTypeRequest<Uri> request = Glide.with(context)
                .load(new Uri.Builder().scheme("file").path(path).query(String.valueOf(index)).build())
                .asBitmap();
        request.dontAnimate();
        request.decoder(new VideoThumbnailDecoder(path, context.getApplicationContext(), currentL - accumulatedTime));
        request.placeholder(null);
        request.into(((ThumbHolder) holder).thumbView);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private final class ThumbHolder extends RecyclerView.ViewHolder {
        ImageView thumbView;

        ThumbHolder(View itemView) {
            super(itemView);
            this.thumbView = itemView.findViewById(R.id.x8);
            // The image's layout params are cast to LinearLayout's, so its parent in the layout
            // must be a LinearLayout.
            ViewGroup.LayoutParams lp = this.thumbView.getLayoutParams();
            ((LinearLayout.LayoutParams) lp).width = contentWidth / MAX_COUNT;
            this.thumbView.setLayoutParams(lp);
        }
    }

    public static final int MAX_COUNT = 6;

    public void onItemsChanged(int duration) {

    }
}
