/*
 * Records where a trimmed range begins and ends across a list of input files, as file indices plus
 * millisecond offsets, and passes that between components as a Parcelable. The fields are public
 * and mutable. Offsets and times start at -1, while the indices start at 0.
 */
package com.torsavia.videocore.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The cut range mapped onto the input files: it starts in file startIndex at startOffset ms of
 * that file and ends in file endIndex at endOffset ms of that file. -1 means not set: the range
 * then starts at the beginning of startIndex or runs to the end of endIndex. startTime and
 * endTime carry the same two offsets for the audio mixer, which trims the first and last file
 * with them.
 */
public class MultiVideoTrimInfo implements Parcelable {
    public int startIndex;
    public int endIndex;
    public int startOffset = -1;
    public int endOffset = -1;
    public int startTime = -1;
    public int endTime = -1;

    public MultiVideoTrimInfo() {
    }

    /**
     * True when the range has been mapped onto the files.
     */
    public boolean isTrimmed() {
        // Only positive offsets count. With the defaults of -1 and -1, or with startOffset 0 and
        // endOffset -1, this returns false.
        return startOffset > 0 || endOffset > 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads these six ints back in the same order.
        dest.writeInt(startIndex);
        dest.writeInt(endIndex);
        dest.writeInt(startOffset);
        dest.writeInt(endOffset);
        dest.writeInt(startTime);
        dest.writeInt(endTime);
    }

    MultiVideoTrimInfo(Parcel in) {
        startIndex = in.readInt();
        endIndex = in.readInt();
        startOffset = in.readInt();
        endOffset = in.readInt();
        startTime = in.readInt();
        endTime = in.readInt();
    }

    public static final Creator<MultiVideoTrimInfo> CREATOR = new Creator<MultiVideoTrimInfo>() {
        @Override
        public MultiVideoTrimInfo createFromParcel(Parcel source) {
            return new MultiVideoTrimInfo(source);
        }

        @Override
        public MultiVideoTrimInfo[] newArray(int size) {
            return new MultiVideoTrimInfo[size];
        }
    };
}
