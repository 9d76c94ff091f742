/*
 * Carries the edits made to one video: cut and effect data, an optional music clip, scale, ratio
 * preset, rotation, size, flip, volume, speed, offsets, background and duration. It can be written
 * to a Parcel and rebuilt from one. Several fields are reached through two or three accessor names
 * that read or write the same storage, so a write through any alias is seen by all of them. The
 * nested CutInfo, EffectInfo and AudioCutterBean objects travel as Parcelables inside the same
 * parcel.
 */
package com.torsavia.glitchvideo.edit.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.torsavia.videocore.bean.CutInfo;
import com.torsavia.videocore.player.effect.EffectInfo;

public class VideoBean implements Parcelable {
    private CutInfo cutInfo;
    private EffectInfo effectInfo;
    private AudioCutterBean audioCutter;
    /**
     * scale, volume and speed start at 1, while the other numeric fields start at 0 and the object
     * references at null, so an untouched bean has ratio preset 0.
     */
    private float scale = 1f;
    private int ratio;
    private int rotation;
    private int width;
    private int height;
    private int flip;
    private float volume = 1f;
    private float speed = 1f;
    private float brightness;
    private float contrast;
    /**
     * Also read as getBackgroundColor and getBackgroundType; SaveManager.startSave logs the
     * Background feature whenever this is not 2.
     */
    private int background;
    /**
     * setTitle and setBackgroundImage overwrite each other, and getTitle, getBackgroundImage and
     * getBackgroundPath all return this same String.
     */
    private String title;
    private float duration;

    public void setCutInfo(CutInfo cutInfo) {
        this.cutInfo = cutInfo;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public CutInfo getCutInfo() {
        return cutInfo;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public float getBrightness() {
        return brightness;
    }

    public String getTitle() {
        return title;
    }

    public int getRatio() {
        return ratio;
    }

    public int getRotation() {
        return rotation;
    }

    public float getScale() {
        return scale;
    }

    public float getSpeed() {
        return speed;
    }

    public int getFlip() {
        return flip;
    }

    public float getDuration() {
        return duration;
    }

    public float getVolume() {
        return volume;
    }

    public int getWidth() {
        return width;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order must match VideoBean(Parcel): the three Parcelables first, then ratio, rotation,
     * width, height, flip, volume, brightness, contrast, scale, background, speed, title,
     * duration. scale goes after contrast rather than where it is declared, and reordering either
     * side shifts every later value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.cutInfo, flags);
        dest.writeParcelable(this.effectInfo, flags);
        // A null audioCutter is allowed; writeParcelable records the null and readParcelable
        // returns null for it.
        dest.writeParcelable(this.audioCutter, flags);
        dest.writeInt(this.ratio);
        dest.writeInt(this.rotation);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeInt(this.flip);
        dest.writeFloat(this.volume);
        dest.writeFloat(this.brightness);
        dest.writeFloat(this.contrast);
        dest.writeFloat(this.scale);
        dest.writeInt(this.background);
        dest.writeFloat(this.speed);
        dest.writeString(this.title);
        dest.writeFloat(this.duration);
    }

    public void setEffectInfo(EffectInfo effectInfo) {
        this.effectInfo = effectInfo;
    }

    public void setContrast(float contrast) {
        this.contrast = contrast;
    }

    public void setRatio(int ratio) {
        this.ratio = ratio;
    }

    public EffectInfo getEffectInfo() {
        return effectInfo;
    }

    public int getHeight() {
        return height;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public AudioCutterBean getAudioCutter() {
        return audioCutter;
    }

    public int getBackground() {
        return background;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setFlip(int flip) {
        this.flip = flip;
    }

    public float getContrast() {
        return contrast;
    }

    public void setAudioCutter(AudioCutterBean audioCutter) {
        this.audioCutter = audioCutter;
    }

    public void setBrightness(float brightness) {
        this.brightness = brightness;
    }

    public void setBackground(int background) {
        this.background = background;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    // The cut and edit screens name the fields above by what they hold: brightness and contrast
    // are the horizontal and vertical offsets, ratio the ratio index into ScaleMode, background
    // the background preset index (FilterPresets), title the background image path, width and
    // height the displayed video size. The music level belongs to the chosen music.
    public float getOffsetX() { return brightness; }
    public void setOffsetX(float offsetX) { this.brightness = offsetX; }
    public float getTranslateX() { return brightness; }
    public float getOffsetY() { return contrast; }
    public void setOffsetY(float offsetY) { this.contrast = offsetY; }
    public float getTranslateY() { return contrast; }
    public int getRatioIndex() { return ratio; }
    public void setRatioIndex(int ratio) { this.ratio = ratio; }
    public int getBackgroundType() { return background; }
    public void setBackgroundType(int background) { this.background = background; }
    /**
     * Returns the same int as getBackgroundType; with no separate color field, a color and a type
     * cannot both be stored.
     */
    public int getBackgroundColor() { return background; }
    public String getBackgroundImage() { return title; }
    public void setBackgroundImage(String path) { this.title = path; }
    public String getBackgroundPath() { return title; }
    /**
     * setVideoWidth writes width, and setVideoHeight and setDisplayHeight both write height, so
     * video and display size are one pair and the last call wins.
     */
    public void setVideoWidth(int width) { this.width = width; }
    public int getDisplayWidth() { return width; }
    public void setVideoHeight(int height) { this.height = height; }
    public void setDisplayHeight(int height) { this.height = height; }
    public int getDisplayHeight() { return height; }

    /**
     * Changes the volume stored on audioCutter, not this bean's volume field; with audioCutter
     * null the call does nothing, and a later setAudioCutter brings that bean's own volume.
     */
    public void setMusicVolume(float volume) {
        if (audioCutter != null) {
            audioCutter.setVolume(volume);
        }
    }

    public VideoBean() {

    }

    /**
     * Each readParcelable is given the class loader of the expected type, which the framework uses
     * to find that type's CREATOR.
     */
    VideoBean(Parcel in) {
        this.cutInfo = in.readParcelable(CutInfo.class.getClassLoader());
        this.effectInfo = in.readParcelable(EffectInfo.class.getClassLoader());
        this.audioCutter = in.readParcelable(AudioCutterBean.class.getClassLoader());
        this.ratio = in.readInt();
        this.rotation = in.readInt();
        this.width = in.readInt();
        this.height = in.readInt();
        this.flip = in.readInt();
        this.volume = in.readFloat();
        this.brightness = in.readFloat();
        this.contrast = in.readFloat();
        this.scale = in.readFloat();
        this.background = in.readInt();
        this.speed = in.readFloat();
        this.title = in.readString();
        this.duration = in.readFloat();
    }

    /**
     * Framework hook that rebuilds a VideoBean from a parcel, as SaveBean does for its nested
     * bean.
     */
    public static final Creator<VideoBean> CREATOR = new Creator<VideoBean>() {
        @Override
        public VideoBean createFromParcel(Parcel source) {
            return new VideoBean(source);
        }

        @Override
        public VideoBean[] newArray(int size) {
            return new VideoBean[size];
        }
    };
}
