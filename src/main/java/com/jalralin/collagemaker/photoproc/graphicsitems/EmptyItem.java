/*
 * Declares an empty class with no fields or methods.
 */
package com.jalralin.collagemaker.photoproc.graphicsitems;

public class EmptyItem {
}
