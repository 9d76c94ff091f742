/*
 * Robolectric test that fills a fake media-store audio provider with three real temporary files,
 * opens PickerActivity in mode 3, and waits for its list to fill. It then reads each row's name
 * and length and taps a row to check the result the activity finishes with. The provider's static
 * rows are shared state, so they must be filled before the provider is registered and the activity
 * is built.
 */
package com.torsavia.glitchvideo.picker;

import static com.jalralin.collagemaker.activity.EditorTestHost.idle;
import static com.jalralin.collagemaker.activity.EditorTestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

/**
 * Job 33, picking: the picker in mode 3 (as EditActivity opens it) lists the audio files the media
 * store knows, and a tap hands the chosen file back.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicPickerTest {

    /**
     * Each test gets a fresh directory that is deleted afterwards, so the rows point at real
     * absolute paths.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The media store's audio table: file path and length, as the platform provider answers. */
    public static class AudioStore extends ContentProvider {
        /**
         * Static because Robolectric constructs the provider itself, so the test can only hand it
         * rows through this list; every row holds the path first, then the length in ms.
         */
        static final List<Object[]> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // addRow throws if a row's size differs from the projection's column count, so this
            // only works for a two-column query asking for path then length.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Queries under any other URI get an empty cursor that still has the requested
            // columns.
            if (uri.toString().startsWith(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.toString())) {
                for (Object[] row : rows) {
                    cursor.addRow(row);
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void modeThreeListsTheStoresAudioAndReturnsThePick() throws Exception {
        File song = audio("song.mp3");
        File tune = audio("tune.m4a");
        File blip = audio("blip.mp3");
        // Clearing the static list keeps rows left by an earlier test out of this one.
        AudioStore.rows.clear();
        AudioStore.rows.add(new Object[]{song.getAbsolutePath(), 185000L});
        AudioStore.rows.add(new Object[]{tune.getAbsolutePath(), 64000L});
        // Shorter than 3 s: left out.
        AudioStore.rows.add(new Object[]{blip.getAbsolutePath(), 1200L});
        // Registering under MediaStore.AUTHORITY sends the picker's content-resolver queries to
        // AudioStore instead of the platform store.
        Robolectric.setupContentProvider(AudioStore.class, MediaStore.AUTHORITY);

        // The extra key is used exactly as the activity reads it; 3 selects the music mode.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PickerActivity.class)
                .putExtra("YilIilI", 3);
        PickerActivity picker = Robolectric.buildActivity(PickerActivity.class, intent).setup().get();
        RecyclerView list = picker.findViewById(R.id.zm);
        // Loading is asynchronous, so the test polls; a count of 2 rather than 3 shows the 1200 ms
        // file was filtered out.
        waitFor(() -> list.getAdapter().getItemCount() == 2);

        // The rows show the files' names and lengths.
        waitFor(() -> list.findViewHolderForAdapterPosition(1) != null);
        // The row order is not asserted, so names are collected first and the song's row is found
        // by its index.
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            TextView name = list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.p6);
            names.add(name.getText().toString());
        }
        assertTrue(names.toString(), names.contains("song.mp3") && names.contains("tune.m4a"));
        int songRow = names.indexOf("song.mp3");
        TextView length = list.findViewHolderForAdapterPosition(songRow).itemView.findViewById(R.id.j5);
        // 185000 ms is 185 s, which is 3 min 5 s and so shows as "03:05".
        assertEquals("03:05", length.getText().toString());

        // A tap returns the file to the editor.
        list.findViewHolderForAdapterPosition(songRow).itemView.performClick();
        // Runs the posted click work so that setResult and finish have happened before the shadow
        // is read.
        idle();
        ShadowActivity shadow = shadowOf(picker);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Intent result = shadow.getResultIntent();
        assertNotNull(result);
        assertEquals(song.getAbsolutePath(), result.getStringExtra("selectPath"));
        // The result carries the same file twice: as a plain path extra and as a file: URI in the
        // data.
        assertEquals(Uri.fromFile(song), result.getData());
    }

    /**
     * Writes a small fixed header so the file exists with content; the length shown comes from the
     * store row, not from this file.
     */
    private File audio(String name) throws Exception {
        File file = new File(folder.getRoot(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{'I', 'D', '3', 3, 0, 0, 0, 0, 0, 0});
        }
        return file;
    }
}
