/*
 * Checks that ShareEntryEdit accepts ACTION_SEND intents for videos and hands each one to
 * CutActivity as a list of file paths under the extra MAsrEyPR. The first test resolves share
 * intents against the app's manifest, then sends a file Uri, whose path is passed on unchanged.
 * The second sends a content Uri whose stream Robolectric serves from a generated clip, and
 * expects a copy of equal length in the app's files folder. Either way the entry activity finishes
 * once it has started the cut screen.
 */
package com.torsavia.glitchvideo;

import static com.jalralin.collagemaker.activity.EditorTestHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.util.Collections;
import java.util.List;

/**
 * Job 37: a video shared from another app (ACTION_SEND) reaches the cut screen with its path, from
 * a file Uri as it is, from a content Uri copied into the app's files.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareEntryTest {

    /**
     * Each test writes its generated video into this folder, which JUnit deletes afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Granting the permission up front means a check for it reports granted during these
        // tests.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void aSharedVideoFileOpensTheCutScreenOnItsPath() throws Exception {
        // A 2 s video is generated to share.
        File video = Clips.make(folder.getRoot(), "shared.mp4", 2, false);
        Intent send = new Intent(Intent.ACTION_SEND).setType("video/mp4")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(video));
        // queryIntentActivities matches the intent against the intent filters the manifest
        // declares, so this checks the app's declared share target.
        List<ResolveInfo> handlers = app.getPackageManager().queryIntentActivities(send, 0);
        assertTrue("the share entry takes shared videos",
                handlers.stream().anyMatch(h -> ShareEntryEdit.class.getName().equals(h.activityInfo.name)));
        // It opens the cut screen, which plays videos only: shared pictures are not offered to it.
        Intent picture = new Intent(Intent.ACTION_SEND).setType("image/jpeg");
        // An image/jpeg share must not resolve to ShareEntryEdit, so its filter covers videos
        // only.
        assertTrue(app.getPackageManager().queryIntentActivities(picture, 0).stream()
                .noneMatch(h -> ShareEntryEdit.class.getName().equals(h.activityInfo.name)));

        // setup runs the activity through create, start and resume, where it reads the shared Uri.
        ShareEntryEdit entry = Robolectric.buildActivity(ShareEntryEdit.class, send).setup().get();
        // Work the entry posts to the main thread runs before the started activity is read.
        idle();

        Intent cut = shadowOf(entry).getNextStartedActivity();
        assertNotNull("the cut screen opens", cut);
        assertEquals(CutActivity.class.getName(), cut.getComponent().getClassName());
        // For a file Uri the path is passed on as it is, as the only element of the list.
        assertEquals(Collections.singletonList(video.getAbsolutePath()), cut.getStringArrayListExtra("MAsrEyPR"));
        // The entry finishes itself after handing over the path.
        assertTrue(entry.isFinishing());
    }

    @Test
    public void aSharedContentUriIsCopiedForTheCutScreen() throws Exception {
        File video = Clips.make(folder.getRoot(), "gallery.mp4", 2, false);
        // Robolectric has no provider for this authority; the Uri is only a key for the stream
        // registered below.
        Uri uri = Uri.parse("content://com.example.gallery/media/42/gallery.mp4");
        // The content resolver shadow will answer openInputStream for this Uri with the clip's
        // bytes.
        shadowOf(app.getContentResolver()).registerInputStream(uri, new FileInputStream(video));
        Intent send = new Intent(Intent.ACTION_SEND).setType("video/mp4").putExtra(Intent.EXTRA_STREAM, uri);

        ShareEntryEdit entry = Robolectric.buildActivity(ShareEntryEdit.class, send).setup().get();
        idle();

        Intent cut = shadowOf(entry).getNextStartedActivity();
        assertNotNull(cut);
        assertEquals(CutActivity.class.getName(), cut.getComponent().getClassName());
        File copy = new File(cut.getStringArrayListExtra("MAsrEyPR").get(0));
        // The copy must land in getFilesDir under the Uri's last path segment, gallery.mp4.
        assertEquals(new File(entry.getFilesDir(), "gallery.mp4"), copy);
        // Equal lengths show the whole stream was copied, not only part of it.
        assertEquals(video.length(), copy.length());
    }
}
