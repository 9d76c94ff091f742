package com.torsavia.videocore.filter;

/**
 * The basic filter calls. Parameters are addressed by an int ordinal.
 */
public interface BaseFilter {
    void prepare();

    void setSize(int width, int height);

    void setParameter(int ordinal, FilterParameter parameter);

    void release();
}
