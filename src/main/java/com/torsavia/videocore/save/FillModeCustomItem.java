package com.torsavia.videocore.save;

/**
 * The placement of the video in the output frame for AspectMode.CUSTOM. The export never makes
 * one (it passes null), so it carries nothing.
 */
public class FillModeCustomItem {
}
