package com.torsavia.videocore.filter;

/**
 * The basic filter calls: prepare in the GL context, size, draw a texture into a target, release.
 */
public interface BaseFilter {
    void prepare();

    void setSize(int width, int height);

    void drawTo(int texName, FramebufferObject target);

    void release();
}
