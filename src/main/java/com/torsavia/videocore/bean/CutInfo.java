/*
 * Holds one trim selection as four numbers and carries it between components as a Parcelable.
 * Start and end are stored as int, the two lengths as long, and the class keeps no relation
 * between them: cutDuration is not worked out from endTime minus startTime, so the caller must set
 * it. Each duplicate accessor pair shares one field, so a value written through either setter is
 * read back through both getters.
 */
package com.torsavia.videocore.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The trimmed range of the video, in ms on the timeline of all input files one after another:
 * start and end of the cut, the cut's length and the whole length. Callers spell the accessors
 * two ways (getStart/getStartTime, getDuration/getCutDuration, getVideoDuration/getTotalDuration),
 * and each pair reads one field.
 */
public class CutInfo implements Parcelable {
    private int startTime;
    private int endTime;
    private long cutDuration;
    private long totalDuration;

    public CutInfo() {
    }

    public int getStartTime() {
        return startTime;
    }

    public int getStart() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public int getEnd() {
        return endTime;
    }

    /**
     * The long is narrowed to int, so values past Integer.MAX_VALUE wrap: 3000000000 becomes
     * -1294967296. Lengths up to about 24.8 days in ms fit.
     */
    public void setEndTime(long endTime) {
        this.endTime = (int) endTime;
    }

    public long getCutDuration() {
        return cutDuration;
    }

    public long getDuration() {
        return cutDuration;
    }

    public void setCutDuration(long cutDuration) {
        this.cutDuration = cutDuration;
    }

    public void setDuration(long cutDuration) {
        this.cutDuration = cutDuration;
    }

    public long getTotalDuration() {
        return totalDuration;
    }

    public long getVideoDuration() {
        return totalDuration;
    }

    public void setTotalDuration(long totalDuration) {
        this.totalDuration = totalDuration;
    }

    public void setVideoDuration(long totalDuration) {
        this.totalDuration = totalDuration;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // CutInfo(Parcel) must read these back in exactly this order: two ints, then two longs.
        dest.writeInt(startTime);
        dest.writeInt(endTime);
        dest.writeLong(cutDuration);
        dest.writeLong(totalDuration);
    }

    CutInfo(Parcel in) {
        startTime = in.readInt();
        endTime = in.readInt();
        cutDuration = in.readLong();
        totalDuration = in.readLong();
    }

    public static final Creator<CutInfo> CREATOR = new Creator<CutInfo>() {
        @Override
        public CutInfo createFromParcel(Parcel source) {
            return new CutInfo(source);
        }

        @Override
        public CutInfo[] newArray(int size) {
            return new CutInfo[size];
        }
    };
}
