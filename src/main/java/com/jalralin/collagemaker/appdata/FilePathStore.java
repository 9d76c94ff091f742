/*
 * Keeps the bundle keys of the screens' saved state in one place, so each writer and reader use
 * the same string. Writers need a non-null bundle. Readers return null or false when the bundle or
 * the key is absent.
 */
package com.jalralin.collagemaker.appdata;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * Reads and writes the values the screens keep in their saved instance state. Reading from a null
 * bundle gives the default.
 */
public class FilePathStore {

    public static void putCameraUri(Bundle outState, String uri) {
        // Stored as a string; getCameraUri parses it back into a Uri.
        outState.putString("KEY_CAMERA_URI", uri);
    }

    /**
     * The camera picture's Uri, null when none was saved.
     */
    public static Uri getCameraUri(Bundle savedInstanceState) {
        String uri = savedInstanceState == null ? null : savedInstanceState.getString("KEY_CAMERA_URI");
        // An empty saved string is treated like a missing one and gives null, not an empty Uri.
        return TextUtils.isEmpty(uri) ? null : Uri.parse(uri);
    }

    public static boolean getHasReportFeedback(Bundle savedInstanceState) {
        return savedInstanceState != null && savedInstanceState.getBoolean("HAS_REPORT_FEEDBACK", false);
    }

    public static void saveFilePath(Bundle outState, String path) {
        outState.putString("KEY_FILE_PATH", path);
    }

    public static String restoreFilePath(Bundle savedInstanceState) {
        // Null both when nothing was saved and when the bundle is null.
        return savedInstanceState == null ? null : savedInstanceState.getString("KEY_FILE_PATH");
    }

    public static boolean readRatePopupFlag(Bundle savedInstanceState) {
        return savedInstanceState != null && savedInstanceState.getBoolean("KEY_HAS_POPUP_RATE", false);
    }

    public static boolean readHomeButtonFlag(Bundle savedInstanceState) {
        return savedInstanceState != null && savedInstanceState.getBoolean("KEY_ENABLED_SHOW_BTN_HOME", false);
    }

    public static void saveTextItemEntryMode(Bundle outState, int mode) {
        outState.putInt("KEY_TEXT_ITEM_ENTRY_MODE", mode);
    }

    public static void saveTextItemState(Bundle outState, boolean keyboardShown) {
        // Pairs with restoreTextItemState, which reads the same key and defaults to false.
        outState.putBoolean("KEY_TEXT_KEYBOARD_SHOWN", keyboardShown);
    }

    /**
     * Whether the keyboard was up when the text screen was saved.
     */
    public static boolean restoreTextItemState(Bundle savedInstanceState) {
        return savedInstanceState != null && savedInstanceState.getBoolean("KEY_TEXT_KEYBOARD_SHOWN", false);
    }
}
