/*
 * Describes one export job: task id, source paths, edit settings, audio and output choices, a
 * reversed flag, trim data and text items. It ships through a Parcel, which is how
 * SaveManager.enqueue hands it to ConvertService. Fields are final, so variants come from the copy
 * constructors instead of from mutation.
 */
package com.torsavia.glitchvideo.edit.save;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalralin.collagemaker.photoproc.graphicsitems.TextItemParcelable;
import com.torsavia.glitchvideo.edit.bean.VideoBean;
import com.torsavia.videocore.bean.MultiVideoTrimInfo;

import java.util.ArrayList;

public class SaveBean implements Parcelable {
    public final long taskId;
    public final String[] paths;
    public final VideoBean videoBean;
    public final boolean keepAudio;
    public final String outputPath;
    public final boolean reversed;
    public final MultiVideoTrimInfo trimInfo;
    public final ArrayList<TextItemParcelable> texts;

    /**
     * Every bean built here starts unreversed and with its own fresh MultiVideoTrimInfo.
     */
    public SaveBean(long taskId, String[] paths, VideoBean videoBean, boolean keepAudio, String outputPath, ArrayList<TextItemParcelable> texts) {
        this.taskId = taskId;
        this.paths = paths;
        this.videoBean = videoBean;
        this.keepAudio = keepAudio;
        this.outputPath = outputPath;
        this.reversed = false;
        this.texts = texts;
        trimInfo = new MultiVideoTrimInfo();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Booleans go out as one byte each, 1 or 0; SaveBean(Parcel) must read in this same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.taskId);
        dest.writeStringArray(this.paths);
        dest.writeParcelable(this.videoBean, flags);
        dest.writeByte(this.keepAudio ? (byte) 1 : (byte) 0);
        dest.writeString(this.outputPath);
        dest.writeByte(this.reversed ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.trimInfo, flags);
        dest.writeTypedList(this.texts);
    }

    /**
     * Takes a new task id, audio choice and output path and resets reversed to false. It shares
     * paths, videoBean, trimInfo and texts with rhs by reference, so edits to those objects show
     * in both beans.
     */
    public SaveBean(SaveBean rhs, long taskId, boolean keepAudio, String outputPath) {
        this.taskId = taskId;
        this.paths = rhs.paths;
        this.videoBean = rhs.videoBean;
        this.keepAudio = keepAudio;
        this.outputPath = outputPath;
        this.reversed = false;
        this.trimInfo = rhs.trimInfo;
        this.texts = rhs.texts;
    }

    /**
     * Keeps every value of rhs except reversed; SaveManager restarts an export with (currentBean,
     * true).
     */
    public SaveBean(SaveBean rhs, boolean reversed) {
        this.taskId = rhs.taskId;
        this.paths = rhs.paths;
        this.videoBean = rhs.videoBean;
        this.keepAudio = rhs.keepAudio;
        this.outputPath = rhs.outputPath;
        this.reversed = reversed;
        this.trimInfo = rhs.trimInfo;
        this.texts = rhs.texts;
    }

    SaveBean(Parcel in) {
        this.taskId = in.readLong();
        this.paths = in.createStringArray();
        this.videoBean = in.readParcelable(VideoBean.class.getClassLoader());
        this.keepAudio = in.readByte() != 0;
        this.outputPath = in.readString();
        this.reversed = in.readByte() != 0;
        this.trimInfo = in.readParcelable(MultiVideoTrimInfo.class.getClassLoader());
        // createTypedArrayList with TextItemParcelable.CREATOR mirrors writeTypedList, and a null
        // list written there reads back as null.
        this.texts = in.createTypedArrayList(TextItemParcelable.CREATOR);
    }

    public static final Creator<SaveBean> CREATOR = new Creator<SaveBean>() {
        @Override
        public SaveBean createFromParcel(Parcel source) {
            return new SaveBean(source);
        }

        @Override
        public SaveBean[] newArray(int size) {
            return new SaveBean[size];
        }
    };
}
