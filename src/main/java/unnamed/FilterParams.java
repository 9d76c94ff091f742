/*
 * Holds one image's or clip's complete drawing settings as plain fields whose start values are the
 * neutral ones. Each ...Changed method compares one field with that start value, and isDefault,
 * isOriginal and isValid combine those checks. A zero filterId or effectId means that no filter or
 * no glitch is chosen, whatever the other fields of that group hold. Setters store what they are
 * given with no range checks. clone and copy give an independent copy, including its own light-FX
 * matrix.
 */
package unnamed;

import android.graphics.PointF;

import java.io.Serializable;

/**
 * Everything the composite filter (gpuimage y) draws for one image or clip: a colour filter
 * (lookup table and its intensity), a glitch effect, the adjust values and the light-FX blend.
 * The filter list edits only the filter fields and the glitch list only the effect fields, so
 * both can sit on one image. Serializable, as the video side parcels it.
 */
public class FilterParams implements Serializable, Cloneable {

    // colour filter
    private int filterId;
    /**
     * The filter fields are set one by one with no check that they agree; filterId alone decides
     * whether a filter counts as chosen.
     */
    private String filterName;
    private String filterCategory;
    private String filterSource;
    private String lookupPath;
    private int lookupType;
    /**
     * Starts at 1, the full table; isAlphaChanged reports any other value.
     */
    private float intensity = 1.0f;
    /**
     * The lock key of the pack the filter comes from, null for a built-in filter.
     */
    private String unlockName;

    // glitch effect
    private int effectId;
    private String effectName;
    private String effectParams;
    private String effectPath;
    private float effectStrength;
    private boolean strengthAdjustable;
    private boolean photoFlag = true;
    private float time;
    private float imageWidth;
    private float imageHeight;

    // adjust
    private float brightness;
    /**
     * The multiplying adjust values (contrast, saturation, shadows, highlights, green) start at 1
     * and the additive ones at 0. The ...Changed methods test against exactly these start values,
     * so changing a start value here means changing its check too.
     */
    private float contrast = 1.0f;
    private float warmth;
    private float saturation = 1.0f;
    private float fade;
    private float shadows = 1.0f;
    private float highlights = 1.0f;
    /**
     * A tint counts only when its colour and its intensity are both non-zero; colour 0 is fully
     * transparent black.
     */
    private int shadowTintColor;
    private float shadowTintIntensity;
    private int highlightTintColor;
    private float highlightTintIntensity;
    private float hue;
    private float vignette;
    private float sharpen;
    private float grain;
    /**
     * Written only through setScaleFactor, since there is no setter under its own name.
     */
    private float grainSize = 2.3f;
    private float green = 1.0f;

    // light FX blend and display
    private float[] lightFxMatrix = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};
    private float lightFxAlpha = 1.0f;
    private float blendIntensity = 1.0f;
    private boolean blendOpacity = true;
    private float aspectRatio = 1.0f;

    public int getFilterId() {
        return filterId;
    }

    public void setFilterId(int filterId) {
        this.filterId = filterId;
    }

    public String getFilterName() {
        return filterName;
    }

    public void setFilterName(String filterName) {
        this.filterName = filterName;
    }

    public String getFilterCategory() {
        return filterCategory;
    }

    public void setFilterCategory(String filterCategory) {
        this.filterCategory = filterCategory;
    }

    public String getFilterSource() {
        return filterSource;
    }

    public void setFilterSource(String filterSource) {
        this.filterSource = filterSource;
    }

    public String getLookupPath() {
        return lookupPath;
    }

    public void setLookupPath(String lookupPath) {
        this.lookupPath = lookupPath;
    }

    /**
     * BitmapLoader.TYPE_ASSET for a table in the app's assets, otherwise a file.
     */
    public int getLookupType() {
        return lookupType;
    }

    public void setLookupType(int lookupType) {
        this.lookupType = lookupType;
    }

    /**
     * 0..1, the share of the lookup table in the result.
     */
    public float getIntensity() {
        return intensity;
    }

    public void setIntensity(float intensity) {
        // No clamp: a value outside 0..1 is stored as given and makes isAlphaChanged true.
        this.intensity = intensity;
    }

    /**
     * A filter is chosen, so its intensity can be set.
     */
    public boolean isFilterAdjustable() {
        // Zero is the None entry, as in isOriginal, so there is no table for an intensity slider
        // to act on.
        return filterId != 0;
    }

    public String getUnlockName() {
        return unlockName;
    }

    public void setUnlockName(String unlockName) {
        this.unlockName = unlockName;
    }

    public int getEffectId() {
        return effectId;
    }

    public void setEffectId(int effectId) {
        this.effectId = effectId;
    }

    /**
     * The gpuimage effect filter by name (see jp.co.cyberagent.android.gpuimage.i.a); a name it
     * does not know draws no effect.
     */
    public String getEffectName() {
        return effectName;
    }

    public void setEffectName(String effectName) {
        this.effectName = effectName;
    }

    public String getEffectParams() {
        return effectParams;
    }

    public void setEffectParams(String effectParams) {
        this.effectParams = effectParams;
    }

    public String getEffectPath() {
        return effectPath;
    }

    public void setEffectPath(String effectPath) {
        this.effectPath = effectPath;
    }

    /**
     * 0..100, as the slider shows it.
     */
    public float getEffectStrength() {
        return effectStrength;
    }

    public void setEffectStrength(float effectStrength) {
        // Stored as given, with no clamp to 0..100.
        this.effectStrength = effectStrength;
    }

    public boolean isStrengthAdjustable() {
        return strengthAdjustable;
    }

    public void setStrengthAdjustable(boolean strengthAdjustable) {
        this.strengthAdjustable = strengthAdjustable;
    }

    public boolean isEffectEnabled() {
        // Same zero rule as filterId: effectId 0 means no glitch, whatever effectName holds.
        return effectId != 0;
    }

    public boolean getPhotoFlag() {
        return photoFlag;
    }

    public float getTime() {
        return time;
    }

    /**
     * The effect's input size; 0 x 0 lets the effect take the viewport's size.
     */
    public PointF getImageSize() {
        // A new PointF on every call, so changing the returned point does not change these params.
        return new PointF(imageWidth, imageHeight);
    }

    public float getBrightness() {
        return brightness;
    }

    public void setBrightness(float brightness) {
        this.brightness = brightness;
    }

    public float getContrast() {
        return contrast;
    }

    public void setContrast(float contrast) {
        this.contrast = contrast;
    }

    public float getWarmth() {
        return warmth;
    }

    public void setWarmth(float warmth) {
        this.warmth = warmth;
    }

    public float getSaturation() {
        return saturation;
    }

    public void setSaturation(float saturation) {
        this.saturation = saturation;
    }

    public float getFade() {
        return fade;
    }

    public void setFade(float fade) {
        this.fade = fade;
    }

    public float getShadows() {
        return shadows;
    }

    public void setShadows(float shadows) {
        this.shadows = shadows;
    }

    public float getHighlights() {
        return highlights;
    }

    public void setHighlights(float highlights) {
        this.highlights = highlights;
    }

    public int getShadowTintColor() {
        return shadowTintColor;
    }

    public void setShadowTintColor(int shadowTintColor) {
        this.shadowTintColor = shadowTintColor;
    }

    public float getShadowTintIntensity() {
        return shadowTintIntensity;
    }

    public void setShadowTintIntensity(float shadowTintIntensity) {
        this.shadowTintIntensity = shadowTintIntensity;
    }

    public int getHighlightTintColor() {
        return highlightTintColor;
    }

    public void setHighlightTintColor(int highlightTintColor) {
        this.highlightTintColor = highlightTintColor;
    }

    public float getHighlightTintIntensity() {
        return highlightTintIntensity;
    }

    public void setHighlightTintIntensity(float highlightTintIntensity) {
        this.highlightTintIntensity = highlightTintIntensity;
    }

    public float getHue() {
        return hue;
    }

    public void setHue(float hue) {
        this.hue = hue;
    }

    public float getVignette() {
        return vignette;
    }

    public void setVignette(float vignette) {
        this.vignette = vignette;
    }

    public float getSharpen() {
        return sharpen;
    }

    public void setSharpen(float sharpen) {
        this.sharpen = sharpen;
    }

    public float getGrain() {
        return grain;
    }

    public void setGrain(float grain) {
        this.grain = grain;
    }

    public float getGrainSize() {
        return grainSize;
    }

    public float getGreen() {
        return green;
    }

    public float[] getLightFxMatrix() {
        // Returns the array itself, not a copy: writing into it changes these params, and so does
        // writing into any array passed to setLightFxMatrix.
        return lightFxMatrix;
    }

    public void setLightFxMatrix(float[] lightFxMatrix) {
        // Keeps the reference it is given. Null is accepted, and clone handles it.
        this.lightFxMatrix = lightFxMatrix;
    }

    public float getLightFxAlpha() {
        return lightFxAlpha;
    }

    public void setLightFxAlpha(float lightFxAlpha) {
        this.lightFxAlpha = lightFxAlpha;
    }

    public float getBlendIntensity() {
        return blendIntensity;
    }

    public boolean getBlendOpacity() {
        return blendOpacity;
    }

    /**
     * The grain size for the picture's size: the 2.3 of a 1200 px picture, scaled with its
     * shorter side.
     */
    public void setScaleFactor(float grainSize) {
        // Writes grainSize, the value getGrainSize returns; isDefault does not look at it.
        this.grainSize = grainSize;
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public boolean isBrightnessChanged() {
        return brightness != 0;
    }

    public boolean isAlphaChanged() {
        // Tests the lookup table's intensity, not a separate alpha: 1 is the start value, so 0.6
        // reports true.
        return intensity != 1.0f;
    }

    public boolean isContrastChanged() {
        return contrast != 1.0f;
    }

    public boolean isFadeChanged() {
        return fade != 0;
    }

    public boolean isGrainChanged() {
        return grain != 0;
    }

    public boolean isHighlightsChanged() {
        return highlights != 1.0f;
    }

    public boolean isHighlightsTintChanged() {
        // Both parts must be non-zero: a colour with intensity 0, or an intensity with colour 0,
        // reports false.
        return highlightTintColor != 0 && highlightTintIntensity != 0;
    }

    public boolean isHueChanged() {
        return hue != 0;
    }

    public boolean isSaturationChanged() {
        return saturation != 1.0f;
    }

    public boolean isShadowsChanged() {
        return shadows != 1.0f;
    }

    public boolean isShadowsTintChanged() {
        return shadowTintColor != 0 && shadowTintIntensity != 0;
    }

    public boolean isSharpenChanged() {
        return sharpen != 0;
    }

    public boolean isVignetteChanged() {
        return vignette != 0;
    }

    public boolean isWarmthChanged() {
        return warmth != 0;
    }

    /**
     * No filter, no glitch and every adjust value at its start.
     */
    public boolean isDefault() {
        // Float comparisons are exact, so a contrast of 1.0001f counts as changed. Intensity,
        // effect strength, grain size and the light-FX values are not checked: params with no
        // filter and intensity 0.5 are still default.
        return filterId == 0 && effectId == 0 && !isBrightnessChanged() && !isContrastChanged()
                && !isWarmthChanged() && !isSaturationChanged() && !isFadeChanged()
                && !isShadowsChanged() && !isHighlightsChanged() && !isShadowsTintChanged()
                && !isHighlightsTintChanged() && !isHueChanged() && !isVignetteChanged()
                && !isSharpenChanged() && !isGrainChanged();
    }

    /**
     * The "None" entry of a list: neither a filter nor a glitch.
     */
    public boolean isOriginal() {
        // Looks only at the two ids, unlike isDefault: adjust values set on the None entry still
        // leave it original.
        return filterId == 0 && effectId == 0;
    }

    /**
     * Params read back from a parcel are worth a clip only when they select something.
     */
    public boolean isValid() {
        // The negation of isOriginal, so params with only adjust values set are not valid.
        return !isOriginal();
    }

    @Override
    public FilterParams clone() throws CloneNotSupportedException {
        FilterParams copy = (FilterParams) super.clone();
        // super.clone copies fields shallowly. Without this line the copy and the original would
        // share one matrix array, and editing one would change both. Strings need no copy because
        // they are immutable.
        copy.lightFxMatrix = lightFxMatrix == null ? null : lightFxMatrix.clone();
        return copy;
    }

    /**
     * clone() for callers that have nothing to do on failure, which cannot happen here.
     */
    public FilterParams copy() {
        try {
            return clone();
        } catch (CloneNotSupportedException e) {
            // FilterParams implements Cloneable, so this branch is not reached; wrapping keeps the
            // checked exception out of callers' signatures.
            throw new IllegalStateException(e);
        }
    }
}
