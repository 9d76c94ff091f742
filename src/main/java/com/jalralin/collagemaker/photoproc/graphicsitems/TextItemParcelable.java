/*
 * Wraps one text string so it can travel in a Parcel. writeToParcel and the Parcel constructor
 * must write and read fields in the same order.
 */
package com.jalralin.collagemaker.photoproc.graphicsitems;

import android.os.Parcel;
import android.os.Parcelable;

public class TextItemParcelable implements Parcelable {

    String text;

    public TextItemParcelable(String text) {
        this.text = text;
    }
    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
    }

    TextItemParcelable(Parcel in) {
        text = in.readString();
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<TextItemParcelable> CREATOR = new Parcelable.Creator<TextItemParcelable>() {
        @Override
        public TextItemParcelable createFromParcel(Parcel source) {
            return new TextItemParcelable(source);
        }

        @Override
        public TextItemParcelable[] newArray(int size) {
            return new TextItemParcelable[size];
        }
    };
}
