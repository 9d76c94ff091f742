/*
 * Keeps one static int shared process-wide; it reads 0 until reset stores 8880 or the setter
 * replaces it.
 */
package com.torsavia.videocore.save;

public class SavedValueHolder {
    private static int savedValue;

    public static void reset() {
        savedValue = 8880;
    }

    public static int getSavedValue() {
        return savedValue;
    }

    public static void setSavedValue(int savedValue) {
        SavedValueHolder.savedValue = savedValue;
    }
}
