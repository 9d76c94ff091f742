/*
 * Checks AspectMode.computeScale: a 200 by 100 video in a 100 by 100 output keeps full width and
 * halves its height, 100 by 200 does the opposite, and rotating by 90 makes 200 by 100 fit like
 * 100 by 200.
 */
package com.torsavia.videocore.save;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

/**
 * How the exported frame fits the video into the output's shape.
 */
public class AspectModeTest {

    @Test
    public void aWideVideoShrinksItsHeightATallOneItsWidthAndRotationSwapsTheSides() {
        assertArrayEquals(new float[]{1f, 0.5f},
                AspectMode.computeScale(0, 200, 100, 100, 100), 1e-6f);
        assertArrayEquals(new float[]{0.5f, 1f},
                AspectMode.computeScale(0, 100, 200, 100, 100), 1e-6f);
        assertArrayEquals(new float[]{0.5f, 1f},
                AspectMode.computeScale(90, 200, 100, 100, 100), 1e-6f);
    }
}
