/*
 * Pairs a font file's path with its name; toString gives the path.
 */
package com.jalralin.collagemaker.appdata;

/**
 * A font file found on the device.
 */
public class FontPathEntity {
    public String path;
    /**
     * The file's name, the last part of the path.
     */
    public String name;

    @Override
    public String toString() {
        return path;
    }
}
