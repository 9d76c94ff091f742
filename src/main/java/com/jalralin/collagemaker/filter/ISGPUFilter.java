/*
 * Holds the colour and glitch settings of one photo and renders them onto bitmaps. applyFilter
 * builds a fresh ImageFilterApplyer for each call, hands it the bitmap and filterParams, and
 * releases it on every path. When anything fails it falls back to the untouched source. clone and
 * the parcel methods carry filterMode and filterParams, the latter as a Gson JSON string.
 */
package com.jalralin.collagemaker.filter;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.jalralin.collagemaker.CollageMakerApplication;

import unnamed.BitmapUtils;
import unnamed.FilterParams;
import unnamed.Logger2;

/**
 * The colour filter and glitch settings of the photo, and their rendering onto a bitmap through
 * the GPU filter chain.
 */
public class ISGPUFilter implements Parcelable, Cloneable {
    private FilterParams filterParams = new FilterParams();
    /**
     * Carried through clone and the parcel, but not read by applyFilter.
     */
    private int filterMode;

    public ISGPUFilter() {
    }

    protected ISGPUFilter(Parcel in) {
        filterMode = in.readInt();
        // Read after filterMode, matching the order writeToParcel writes them.
        filterParams = new Gson().fromJson(in.readString(), FilterParams.class);
    }

    public FilterParams getFilterParams() {
        return filterParams;
    }

    public void setFilterParams(FilterParams filterParams) {
        this.filterParams = filterParams;
    }

    public void setFilterMode(int filterMode) {
        this.filterMode = filterMode;
    }

    public Bitmap applyFilter(Bitmap bitmap, boolean keepSize) {
        // Same as the three-argument form with the filter switched on.
        return applyFilter(bitmap, keepSize, true);
    }

    /**
     * Renders the bitmap with the current settings into a new bitmap; the source is left as it
     * is. keepSize scales the result back to the source's size. When the filter is off or the GPU
     * cannot render, the source itself is returned.
     */
    public Bitmap applyFilter(Bitmap bitmap, boolean keepSize, boolean enabled) {
        // A null filterParams counts as no filter, the same as enabled being false.
        if (!enabled || !BitmapUtils.isValid(bitmap) || filterParams == null) {
            return bitmap;
        }
        Bitmap result = null;
        ImageFilterApplyer applyer = null;
        try {
            applyer = new ImageFilterApplyer(CollageMakerApplication.getAppContext());
            applyer.setBitmap(bitmap);
            applyer.setFilter(filterParams);
            result = applyer.getFilteredBitmap();
        } catch (Throwable t) {
            Logger2.error("ISGPUFilter", "applyFilter failed", t);
        } finally {
            if (applyer != null) {
                // Released on every path, so the applyer's GPU resources never outlive this call.
                applyer.release();
            }
        }
        if (!BitmapUtils.isValid(result)) {
            return bitmap;
        }
        // For example, a 1000x800 source rendered to 500x400 is scaled back to 1000x800, and the
        // 500x400 copy is then recycled.
        if (keepSize && (result.getWidth() != bitmap.getWidth() || result.getHeight() != bitmap.getHeight())) {
            Bitmap scaled = Bitmap.createScaledBitmap(result, bitmap.getWidth(), bitmap.getHeight(), true);
            // createScaledBitmap can return its own input when no scaling is needed, and that
            // bitmap must not be recycled.
            if (scaled != result) {
                result.recycle();
            }
            result = scaled;
        }
        return result;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        ISGPUFilter copy = (ISGPUFilter) super.clone();
        // The copy gets the object returned by FilterParams.clone instead of this filter's
        // reference.
        copy.filterParams = filterParams == null ? null : filterParams.clone();
        return copy;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(filterMode);
        dest.writeString(new Gson().toJson(filterParams));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ISGPUFilter> CREATOR = new Creator<ISGPUFilter>() {
        @Override
        public ISGPUFilter createFromParcel(Parcel in) {
            return new ISGPUFilter(in);
        }

        @Override
        public ISGPUFilter[] newArray(int size) {
            return new ISGPUFilter[size];
        }
    };
}
