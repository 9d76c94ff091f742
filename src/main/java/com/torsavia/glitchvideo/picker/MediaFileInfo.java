/*
 * Holds one media entry found on the device: its path, a display name derived from the path, a
 * type code, modification time, byte size and an optional MetadataInfo with width, height and
 * duration. It is Parcelable so entries can be passed between components, and writeToParcel and
 * the Parcel constructor must keep the same field order.
 */
package com.torsavia.glitchvideo.picker;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import unnamed.TextureUtils;

public class MediaFileInfo implements Parcelable
{
    private String path;
    private String name;
    private int type;
    private long lastModified;
    /**
     * size is public and is assigned directly by the code that builds entries, not through a
     * setter.
     */
    public long size;
    private MetadataInfo metadata;
    private boolean flag;
    /**
     * index starts at -1 and is only carried through the Parcel here.
     */
    private int index = -1;

    public MediaFileInfo(){}

    public void setPath(String path) {
        this.path = path;

        String name = this.name;
        // The name is derived only the first time. Later setPath calls change the path but keep
        // the old name.
        if (name == null) {

            if (path != null) {
                // This is the position of the last separator given by code 47 or 58. When neither
                // occurs it is -1, which leaves the name empty.
                int index = Math.max(path.lastIndexOf(47), path.lastIndexOf(58));
                name = null;
                if (index >= 0) {
                    int pos = path.lastIndexOf(63);
                    // The tail is cut at the last code 63 only when at least one character lies
                    // between it and the separator. Otherwise the whole tail becomes the name.
                    if (pos > index + 1) {
                        name = path.substring(index + 1, pos);
                    } else {
                        name = path.substring(index + 1);
                    }
                }
                if (TextUtils.isEmpty(name)) {
                    name = "";
                }
            } else {
                name = "";
            }

            this.name = name;
        }
    }

    public long getDuration() {
        MetadataInfo meta = this.metadata;
        // Without metadata the duration is 0, while image metadata built from width and height
        // alone carries -1.
        return meta == null ? 0L : meta.getDuration();
    }

    public String getName() {
        return this.name;
    }

    public String getPath() {
        return this.path;
    }

    public int getType() {
        return this.type;
    }

    public MetadataInfo getMetadata() {
        return this.metadata;
    }

    public String getDurationText() {
        return TextureUtils.formatDuration(getDuration());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel reads by position, so this write order must match the private Parcel constructor
        // exactly, including the flag stored as one byte.
        dest.writeString(this.path);
        dest.writeString(this.name);
        dest.writeInt(this.type);
        dest.writeLong(this.lastModified);
        dest.writeLong(this.size);
        dest.writeByte((byte) (this.flag ? 1 : 0));
        dest.writeParcelable(this.metadata, flags);
        dest.writeInt(this.index);
    }

    private MediaFileInfo(Parcel in) {
        this.path = in.readString();
        this.name = in.readString();
        this.type = in.readInt();
        this.lastModified = in.readLong();
        this.size = in.readLong();
        this.flag = in.readByte() != 0;
        this.metadata = in.readParcelable(MetadataInfo.class.getClassLoader());
        this.index = in.readInt();
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public void setMetadata(MetadataInfo metadata) {
        this.metadata = metadata;
    }

    public void setIndex(int index) {
        // intentionally does nothing
    }

    public static final Creator<MediaFileInfo> CREATOR = new Creator<MediaFileInfo>() {
        @Override
        public MediaFileInfo createFromParcel(Parcel in) {
            return new MediaFileInfo(in);
        }

        @Override
        public MediaFileInfo[] newArray(int size) {
            return new MediaFileInfo[size];
        }
    };
}
