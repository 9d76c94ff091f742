/*
 * Four constants whose order fixes their ordinal values, 0 to 3.
 */
package com.jalralin.collagemaker.appdata;

public enum EntryPoint {
    HOME,
    OPEN,
    NEXT,
    SAVE;
}
