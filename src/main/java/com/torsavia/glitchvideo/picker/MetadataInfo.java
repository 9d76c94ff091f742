/*
 * Width, height and duration for one media entry, made Parcelable so it can travel inside
 * MediaFileInfo. Unknown values are -1: image metadata has no duration and audio metadata has no
 * size.
 */
package com.torsavia.glitchvideo.picker;

import android.os.Parcel;
import android.os.Parcelable;

public class MetadataInfo implements Parcelable {

    private final int width;
    private final int height;
    /**
     * duration is the only mutable field; width and height are fixed at construction.
     */
    private long duration;

    public MetadataInfo(int width, int height) {
        this.width = width;
        this.height = height;
        this.duration = -1;
    }

    public long getDuration() {
        return duration;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeLong(this.duration);
    }

    public void setDuration(long duration) {
        // Only this setter clamps: a negative value becomes 0. The constructors, including the
        // Parcel one, store values as given.
        if (duration < 0) {
            duration = 0;
        }
        this.duration = duration;
    }

    public MetadataInfo(int width, int height, long duration) {
        this.width = width;
        this.height = height;
        this.duration = duration;
    }

    public MetadataInfo(long duration) {
        this.duration = duration;
        this.width = -1;
        this.height = -1;
    }

    private MetadataInfo(Parcel in) {
        this.width = in.readInt();
        this.height = in.readInt();
        this.duration = in.readLong();
    }

    public static final Creator<MetadataInfo> CREATOR = new Creator<MetadataInfo>() {
        @Override
        public MetadataInfo createFromParcel(Parcel in) {
            return new MetadataInfo(in);
        }

        @Override
        public MetadataInfo[] newArray(int size) {
            return new MetadataInfo[size];
        }
    };
}
