/*
 * A Parcelable.Creator that builds each TextItemParcelable through its constructor taking the
 * source parcel and this creator.
 */
package com.torsavia.glitchvideo.edit.addtext.pg;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a TextItemParcelable from its parcel.
 */
class TextItemParcelableCreator implements Parcelable.Creator<TextItemParcelable> {

    @Override
    public TextItemParcelable createFromParcel(Parcel source) {
        // Passes itself along with the parcel to the constructor.
        return new TextItemParcelable(source, this);
    }

    @Override
    public TextItemParcelable[] newArray(int size) {
        // Only makes an empty array of the asked size, as Parcelable.Creator requires.
        return new TextItemParcelable[size];
    }
}
