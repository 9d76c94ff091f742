/*
 * Adds a visible time window and bound-box sizes to a drawable item. startTime and endTime, which
 * Gson serializes under their m-prefixed names, decide isActiveAt. The constructor converts the
 * bound padding, stroke and corner sizes from dp to pixels using the application context, and
 * saveToBundle writes all five values after the parent's state.
 */
package com.jalralin.collagemaker.photoproc.graphicsitems;

import android.content.Context;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;

import com.jalralin.collagemaker.CollageMakerApplication;
import com.torsavia.videocore.bean.TimedItem;

import unnamed.DensityUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public abstract class BaseTimedItem extends BaseItem implements TimedItem {
    @Expose
    @SerializedName("mStartTime")
    protected long startTime = -1;// -1 means not set
    @Expose
    @SerializedName("mEndTime")
    protected long endTime = 0x7fffffff;
    protected RectF bounds = new RectF();
    protected DrawFilter drawFilter = new PaintFlagsDrawFilter(0,
            Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);

    protected @Expose @SerializedName("mBoundPadding")
    int boundPadding;
    protected @Expose @SerializedName("mBoundWidth")
    int boundWidth;
    protected @Expose @SerializedName("mBoundRoundCornerWidth")
    int boundRoundCornerWidth;

    @Override
    public boolean isActiveAt(long j) {
        // Both ends are inclusive: with startTime 1000 and endTime 2000, times 1000 and 2000 are
        // active and 2001 is not. An unset start of -1 makes the item active at every time,
        // whatever endTime holds.
        return startTime == -1 || (j >= startTime && j <= endTime);
    }

    public BaseTimedItem() {
        // This also assigns the inherited context field, so the item needs no context passed in.
        Context c = context = CollageMakerApplication.getAppContext();
        boundPadding = DensityUtils.dpToPx(c, 5.0F);
        boundWidth = DensityUtils.dpToPx(c, 1.0F);
        boundRoundCornerWidth = DensityUtils.dpToPx(c, 2.0F);
    }

    public void setEndTime(long j) {
        endTime = j;
    }

    public void setStartTime(long j) {
        startTime = j;
    }

    @Override
    public void saveToBundle() {
        super.saveToBundle();
        bundle.putLong("StartTime", startTime);
        bundle.putLong("EndTime", endTime);
        bundle.putInt("BoundWidth", boundWidth);
        bundle.putInt("BoundPadding", boundPadding);
        bundle.putInt("BoundRoundCornerWidth", boundRoundCornerWidth);
    }

    public long getEndTime() {
        return endTime;
    }

    public RectF getBounds() {
        // The same RectF is refilled and returned on every call, so a caller that keeps it sees it
        // change on the next call.
        bounds.set(0, 0, width, height);
        return bounds;
    }

    public long getStartTime() {
        return startTime;
    }
}
