package unnamed;

import com.torsavia.videocore.filter.BaseFilter;

/**
 * What the cut and edit screens set on the preview: offset, zoom (setAlpha), the custom filter,
 * the background preset index (setColor), the background image (setLabel), the rotation and the
 * ratio. The defaults are the edit screen's names for the same calls.
 */
public interface FilterParamListener {
    void setTranslation(float x, float y);

    void setAlpha(float alpha);

    void applyFilter(BaseFilter filter);

    void setColor(int color);

    void setLabel(String label);

    void setRotation(int index);

    void setScaleMode(TrackFormatSpec spec);

    void clear();

    default void setScale(float scale) {
        setAlpha(scale);
    }

    default void setBackgroundColor(int index) {
        setColor(index);
    }

    default void setBackgroundImage(String path) {
        setLabel(path);
    }

    default void setGlitchRenderer(BaseFilter filter) {
        applyFilter(filter);
    }
}
