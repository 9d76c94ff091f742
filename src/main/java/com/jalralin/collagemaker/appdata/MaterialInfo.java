/*
 * Serializable description of one material item: its name, local and remote paths, category, size,
 * flags and usage counters. Items can be built empty, from a name and type, or as a field-by-field
 * copy through copyFrom. Equality is decided by name first, then by a non-null key, so two records
 * that describe the same item match even when their other fields differ.
 */
package com.jalralin.collagemaker.appdata;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 素材信息
 */
public class MaterialInfo implements Serializable {

    private String name;

    private String path;

    private String thumbPath;

    private String url;
    private String sourceUrl;
    private String iconUrl;
    private String category;
    /**
     * Starts at -1, as index, timestamp and sortIndex do, until a value is set or copied in.
     */
    private long size = -1L;
    private boolean isLocal;
    private String key;
    private boolean needPro;

    private int index = -1;
    private int type;
    private long timestamp = -1;
    private long duration;
    private int useCount = 0;
    private int sortIndex = -1;

    public MaterialInfo(String name, int type) {
        this.name = name;
        this.type = type;
    }

    /**
     * Delegates to copyFrom, so a null argument throws NullPointerException and any field added
     * later must also be copied there.
     */
    public MaterialInfo(MaterialInfo item) {
        copyFrom(item);
    }

    public MaterialInfo() {
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getDuration() {
        return duration;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public int getUseCount() {
        return useCount;
    }

    @Override
    public boolean equals(Object obj) {
        boolean obuf;
        if (obj instanceof MaterialInfo) {
            MaterialInfo info = (MaterialInfo) obj;
            // TextUtils.equals treats two nulls as equal, so two items that both have a null name
            // compare equal.
            if (TextUtils.equals(info.name, name)) {
                return true;
            }

            // Reached only when the names differ, for example "A" and "B" that share key "k" still
            // match; a null key here never matches.
            if (key != null && TextUtils.equals(info.key, key)) {
                return true;
            }
            // Otherwise falls back to Object identity.
            obuf = super.equals(obj);
        } else {
            obuf = super.equals(obj);
        }
        return obuf;
    }

    public boolean isUsed() {
        return useCount > 0;
    }

    /**
     * 判断是否是Pro的Item
     *
     * @return false表示是免费的，true 表示是 需要Pro
     */
    public boolean isPro() {
        return needPro;
    }

    @Override
    public String toString() {
        // Returns an empty string instead of "null" when the item has no name.
        if (name == null)
            return "";
        return name;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Negative counts are clamped to zero, so setUseCount(-3) stores 0 and isUsed() then returns
     * false.
     */
    public void setUseCount(int type) {
        int cType = type;
        if (cType < 0) {
            cType = 0;
        }
        useCount = cType;
    }

    public boolean isAnimated() {
        // Only types 3 and 4 count; every other type value returns false.
        return type == 3 || type == 4;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * Copies all seventeen fields; strings are shared by reference, which is harmless because they
     * are immutable.
     */
    public void copyFrom(MaterialInfo item) {
        this.name = item.name;
        this.path = item.path;
        this.thumbPath = item.thumbPath;
        this.index = item.index;
        this.type = item.type;
        this.timestamp = item.timestamp;
        this.duration = item.duration;
        this.url = item.url;
        this.iconUrl = item.iconUrl;
        this.category = item.category;
        this.size = item.size;
        this.isLocal = item.isLocal;
        this.key = item.key;
        this.sourceUrl = item.sourceUrl;
        this.needPro = item.needPro;
        this.useCount = item.useCount;
        this.sortIndex = item.sortIndex;
    }
}
