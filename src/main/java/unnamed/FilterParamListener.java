package unnamed;

import com.torsavia.videocore.filter.BaseFilter;

/**
 * Setters a filter item receives for position, alpha, color, label and index.
 */
public interface FilterParamListener {
    void setTranslation(float x, float y);

    void setAlpha(float alpha);

    void setFilter(BaseFilter filter);

    void setColor(int color);

    void setLabel(String label);

    void setIndex(int index);

    void setSourceListener(TrackFormatSpec spec);

    void clear();
}
