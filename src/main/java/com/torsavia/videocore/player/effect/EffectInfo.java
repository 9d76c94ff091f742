/*
 * Holds one effect's editable state (the glitch list, an enabled flag and the chosen filter clip)
 * and moves it across Parcels. The parcel constructor reads fields in the order writeToParcel
 * writes them: the count int, the typed glitch list, the enabled byte, then the clip's
 * FilterParams as a Serializable. isActive reports true when the effect is enabled or when
 * isMissingPermission holds.
 */
package com.torsavia.videocore.player.effect;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalralin.collagemaker.CollageMakerApplication;

import java.io.Serializable;
import java.util.ArrayList;

import unnamed.FilterItem;
import unnamed.FilterParams;

/**
 * 这个类包含了特效的相关信息。
 * glitch信息可以从{@link #getGlitchTimes()}获得。
 */
public class EffectInfo implements Parcelable {
    /**
     * Set from the clip's filter id in setClip. It is only carried through the parcel and never
     * read otherwise.
     */
    private int glitchCount;
    private ArrayList<GlitchTimeInfo> glitchTimes;
    private boolean enabled;

    private FilterItem clip;

    void setGlitchTimes(ArrayList<GlitchTimeInfo> glitchTimes) {
        this.glitchTimes = glitchTimes;
    }

    public FilterParams getClipInfo() {
        // Never returns null: with no clip, a fresh FilterParams is returned instead.
        return clip != null ? clip.getParams() : new FilterParams();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public EffectInfo() {

    }

    public void setClip(FilterItem clip) {
        this.clip = clip;
        // clip must be non-null here, because its params are read immediately.
        this.glitchCount = clip.getParams().getFilterId();
    }

    public ArrayList<GlitchTimeInfo> getGlitchTimes() {
        return this.glitchTimes;
    }

    public FilterItem getClip() {
        return this.clip;
    }

    public boolean isActive() {
        return isEnabled() || isMissingPermission();
    }

    public boolean isMissingPermission() {
        // True only for a non-null paid clip, and only when both further checks on the app context
        // and the clip's package id also pass.
        return clip != null && clip.isPaid() && !androidx.core.app.c.h(CollageMakerApplication.getAppContext())
                && androidx.core.app.c.e(CollageMakerApplication.getAppContext(), clip.getPackageId());
    }

    private EffectInfo(Parcel parcel) {
        this.glitchCount = parcel.readInt();
        this.glitchTimes = parcel.createTypedArrayList(GlitchTimeInfo.CREATOR);
        this.enabled = parcel.readByte() == 1;
        Serializable serializable = parcel.readSerializable();
        // A clip is rebuilt only when the stored object is a FilterParams that passes isValid;
        // otherwise clip stays null.
        if (serializable instanceof FilterParams) {
            FilterParams info = (FilterParams) serializable;
            if (info.isValid()) {
                this.clip = new FilterItem();
                this.clip.setParams(info);
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.glitchCount);
        dest.writeTypedList(this.glitchTimes);
        dest.writeByte((byte) (enabled ? 1 : 0));
        // A null clip is still written as a fresh FilterParams, so the reader always finds a
        // Serializable in this slot.
        if (this.clip != null) {
            dest.writeSerializable(this.clip.getParams());
        } else {
            dest.writeSerializable(new FilterParams());
        }
    }

    public static final Parcelable.Creator<EffectInfo> CREATOR = new Parcelable.Creator<EffectInfo>() {
        @Override
        public EffectInfo createFromParcel(Parcel source) {
            return new EffectInfo(source);
        }

        @Override
        public EffectInfo[] newArray(int size) {
            return new EffectInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
