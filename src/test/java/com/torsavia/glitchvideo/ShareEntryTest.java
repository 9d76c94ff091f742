package com.torsavia.glitchvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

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
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

/**
 * Job 37: a video shared from another app (ACTION_SEND) reaches the cut screen with its path, from
 * a file Uri as it is, from a content Uri copied into the app's files.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareEntryTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void aSharedVideoFileOpensTheCutScreenOnItsPath() throws Exception {
        File video = video("shared.mp4");
        Intent send = new Intent(Intent.ACTION_SEND).setType("video/mp4")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(video));
        List<ResolveInfo> handlers = app.getPackageManager().queryIntentActivities(send, 0);
        assertTrue("the share entry takes shared videos",
                handlers.stream().anyMatch(h -> ShareEntryEdit.class.getName().equals(h.activityInfo.name)));

        ShareEntryEdit entry = Robolectric.buildActivity(ShareEntryEdit.class, send).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));

        Intent cut = shadowOf(entry).getNextStartedActivity();
        assertNotNull("the cut screen opens", cut);
        assertEquals(CutActivity.class.getName(), cut.getComponent().getClassName());
        assertEquals(Collections.singletonList(video.getAbsolutePath()), cut.getStringArrayListExtra("MAsrEyPR"));
        assertTrue(entry.isFinishing());
    }

    @Test
    public void aSharedContentUriIsCopiedForTheCutScreen() throws Exception {
        File video = video("gallery.mp4");
        Uri uri = Uri.parse("content://com.example.gallery/media/42/gallery.mp4");
        shadowOf(app.getContentResolver()).registerInputStream(uri, new FileInputStream(video));
        Intent send = new Intent(Intent.ACTION_SEND).setType("video/mp4").putExtra(Intent.EXTRA_STREAM, uri);

        ShareEntryEdit entry = Robolectric.buildActivity(ShareEntryEdit.class, send).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));

        Intent cut = shadowOf(entry).getNextStartedActivity();
        assertNotNull(cut);
        assertEquals(CutActivity.class.getName(), cut.getComponent().getClassName());
        File copy = new File(cut.getStringArrayListExtra("MAsrEyPR").get(0));
        assertEquals(new File(entry.getFilesDir(), "gallery.mp4"), copy);
        assertEquals(video.length(), copy.length());
    }

    private File video(String name) throws Exception {
        File file = new File(folder.getRoot(), name);
        if (new File("/usr/bin/ffmpeg").canExecute()) {
            Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i",
                    "testsrc=duration=2:size=160x120:rate=10", file.getAbsolutePath()).redirectErrorStream(true).start();
            assertEquals(0, p.waitFor());
        } else {
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(new byte[4096]);
            }
        }
        assertTrue(file.length() > 0);
        return file;
    }
}
