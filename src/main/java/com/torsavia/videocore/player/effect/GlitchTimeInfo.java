/*
 * An immutable record of one effect range, passed between screens as a Parcelable. Times are ints,
 * and the record keeps no relation between startTime and endTime.
 */
package com.torsavia.videocore.player.effect;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One glitch effect painted over a time range of the cut, in ms from the cut start, with the
 * colour its range is drawn in on the seek bar. Effect type 0 means no glitch.
 */
public class GlitchTimeInfo implements Parcelable {
    /**
     * The fields are final, so changing a range needs a new instance.
     */
    public final int effectType;
    public final int startTime;
    public final int endTime;
    public final int color;

    public GlitchTimeInfo(int effectType, int startTime, int endTime, int color) {
        this.effectType = effectType;
        this.startTime = startTime;
        this.endTime = endTime;
        this.color = color;
    }

    private GlitchTimeInfo(Parcel in) {
        // Java evaluates arguments left to right, so the four reads fill effectType, startTime,
        // endTime and color in the order writeToParcel wrote them.
        this(in.readInt(), in.readInt(), in.readInt(), in.readInt());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(effectType);
        dest.writeInt(startTime);
        dest.writeInt(endTime);
        dest.writeInt(color);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GlitchTimeInfo> CREATOR = new Creator<GlitchTimeInfo>() {
        @Override
        public GlitchTimeInfo createFromParcel(Parcel source) {
            return new GlitchTimeInfo(source);
        }

        @Override
        public GlitchTimeInfo[] newArray(int size) {
            return new GlitchTimeInfo[size];
        }
    };
}
