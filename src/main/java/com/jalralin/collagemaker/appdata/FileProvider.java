/*
 * Builds content Uris for the app's own files.
 */
package com.jalralin.collagemaker.appdata;

import android.net.Uri;

import com.jalralin.collagemaker.CollageMakerApplication;

import java.io.File;

/**
 * The app's file provider (authority "<package>.fileprovider"), through which saved pictures,
 * videos and logs are handed to other apps.
 */
public class FileProvider extends androidx.core.content.FileProvider {

    public static Uri a(File file) {
        // Must match the authority the provider is declared with. getUriForFile throws for a file
        // outside the provider's configured paths.
        String authority = CollageMakerApplication.getAppContext().getPackageName() + ".fileprovider";
        return getUriForFile(CollageMakerApplication.getAppContext(), authority, file);
    }
}
