/*
 * Holds the settings for one audio clip (source path, start and end times, volume, loop count and
 * fade lengths). It offers a field-by-field copy and a Parcel round trip, which lets the settings
 * travel inside a VideoBean. Parcel writes and reads must stay in the same field order.
 */
package com.torsavia.glitchvideo.edit.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class AudioCutterBean implements Parcelable {
    private String path;
    private int startTime;
    /**
     * Starts at Integer.MAX_VALUE, and volume starts at 1, so a bean built from only a path keeps
     * these values until a setter or the Parcel constructor replaces them.
     */
    private int endTime = Integer.MAX_VALUE;
    private float volume = 1f;
    private int loopCount;

    private int fadeInMs;
    private int fadeOutMs;

    public AudioCutterBean(String path) {
        this.path = path;
    }

    /**
     * Builds a separate bean through the setters, so changing the copy leaves this one untouched;
     * the path String is shared, which cannot leak changes because Strings are immutable.
     */
    public AudioCutterBean copy() {
        AudioCutterBean bean = new AudioCutterBean(path);
        bean.path = path;
        bean.setStartTime(startTime);
        bean.setEndTime(endTime);
        bean.setLoopCount(loopCount);
        bean.setVolume(volume);
        bean.setFadeInMs(fadeInMs);
        bean.setFadeOutMs(fadeOutMs);
        return bean;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public int getFadeInMs() {
        return fadeInMs;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public String getPath() {
        return path;
    }

    public int getStartTime() {
        return startTime;
    }

    public float getVolume() {
        return volume;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes loopCount before volume, unlike the field declarations; AudioCutterBean(Parcel) reads
     * in exactly this order, so a change on one side must be mirrored on the other.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.path);
        dest.writeInt(this.startTime);
        dest.writeInt(this.endTime);
        dest.writeInt(this.loopCount);
        dest.writeFloat(this.volume);
        dest.writeInt(fadeInMs);
        dest.writeInt(fadeOutMs);
    }

    public int getLoopCount() {
        return loopCount;
    }

    public void setFadeInMs(int fadeInMs) {
        this.fadeInMs = fadeInMs;
    }

    public void setFadeOutMs(int fadeOutMs) {
        this.fadeOutMs = fadeOutMs;
    }

    public int getFadeOutMs() {
        return fadeOutMs;
    }

    AudioCutterBean(Parcel in) {
        this.path = in.readString();
        this.startTime = in.readInt();
        this.endTime = in.readInt();
        this.loopCount = in.readInt();
        this.volume = in.readFloat();
        this.fadeInMs = in.readInt();
        this.fadeOutMs = in.readInt();
    }

    public static final Creator<AudioCutterBean> CREATOR = new Creator<AudioCutterBean>() {
        @Override
        public AudioCutterBean createFromParcel(Parcel source) {
            return new AudioCutterBean(source);
        }

        @Override
        public AudioCutterBean[] newArray(int size) {
            return new AudioCutterBean[size];
        }
    };

    public void setLoopCount(int loopCount) {
        this.loopCount = loopCount;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }
}
