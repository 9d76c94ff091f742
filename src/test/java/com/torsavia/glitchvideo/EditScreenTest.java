/*
 * Opens EditActivity on a 6 s generated clip, much as the cut screen would, then drives it by
 * clicks, touches and direct calls. Each test reads the outcome from the editor's VideoBean, its
 * player, its views, or the SaveBean handed to ImageResultActivity. One test holds a glitch button
 * over playback, then undoes and redoes the range it painted. Another picks a filter and switches
 * lists. Two add music, one from a picked file with cut, fade and volumes, one downloaded from the
 * store. The last adds text clips to the timeline. The open, clipsOn, glitchesOf and touchWindow
 * helpers are shared by all of them, and LocalStore is started before each test.
 */
package com.torsavia.glitchvideo;

import static com.jalralin.collagemaker.activity.EditorTestHost.idle;
import static com.jalralin.collagemaker.activity.EditorTestHost.startedActivity;
import static com.jalralin.collagemaker.activity.EditorTestHost.touch;
import static com.jalralin.collagemaker.activity.EditorTestHost.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.collagemaker.activity.EditorTestHost;
import com.jalralin.collagemaker.activity.ImageResultActivity;
import com.jalralin.collagemaker.photoproc.graphicsitems.ItemUtils;
import com.jalralin.collagemaker.photoproc.graphicsitems.TextItem;
import com.torsavia.glitchvideo.edit.addtext.VideoTextFragment;
import com.torsavia.glitchvideo.edit.bean.AudioCutterBean;
import com.torsavia.glitchvideo.edit.bean.VideoBean;
import com.torsavia.glitchvideo.edit.save.SaveBean;
import com.torsavia.glitchvideo.edit.widget.AudioCutSeekBar;
import com.torsavia.glitchvideo.edit.widget.VideoEffectSeekBar;
import com.torsavia.glitchvideo.picker.PickerActivity;
import com.torsavia.videocore.player.effect.EffectInfo;
import com.torsavia.videocore.player.effect.GlitchTimeInfo;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import store.LocalStore;
import unnamed.CloudStoreManager;
import unnamed.EffectManager;
import unnamed.FilterAdapter3;
import unnamed.FilterItem;
import unnamed.ItemUris;
import unnamed.SourceRecord;
import unnamed.VideoPlayer;
import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

/**
 * Jobs 31-34 through the video editor opened on a real clip made by ffmpeg, with the extras the
 * cut screen hands it. What a device's media classes would read from the files is handed to
 * Robolectric's media shadows (Clips); the rest runs as the program joins it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "store")
public class EditScreenTest {

    /**
     * The rule provides getRoot for generated media, plus the static idle, waitFor, touch and
     * startedActivity helpers used throughout.
     */
    @Rule
    public final EditorTestHost host = new EditorTestHost();

    @Before
    public void setUp() throws Exception {
        // Store music comes from the store.
        LocalStore.start(RuntimeEnvironment.getApplication());
    }

    /**
     * The asserted range depends on the exact start position, so playback is paused and moved to
     * 1000 ms before the button is pressed.
     */
    @Test
    public void holdingAGlitchPaintsItOverARangeAndUndoRedoStepThroughIt() throws Exception {
        EditActivity editor = open();
        VideoPlayer player = editor.getPlayer();
        player.pause();
        // Seeking to 1000 ms here is why the painted range must start at 1000 below.
        player.seekTo(1000, true);
        idle();

        // "Glitch" (id 1) is the button after "None"; it is held for 1.5 s of playback.
        RecyclerView list = editor.findViewById(R.id.jc);
        View button = list.findViewHolderForAdapterPosition(1).itemView;
        // Window coordinates of the button's centre are needed because touchWindow dispatches
        // through the activity, not to the button itself.
        int[] at = new int[2];
        button.getLocationInWindow(at);
        float x = at[0] + button.getWidth() / 2f;
        float y = at[1] + button.getHeight() / 2f;
        // DOWN and UP share this down time so the activity treats them as one gesture.
        long down = SystemClock.uptimeMillis();
        touchWindow(editor, down, MotionEvent.ACTION_DOWN, x, y);
        assertTrue("the video plays while the button is held", player.isPlaying());
        // Playback runs 1500 ms while held, so the range should end near 1000 + 1500 = 2500; the
        // check below accepts 2400 or more to allow for timing slack.
        idle(1500);
        touchWindow(editor, down, MotionEvent.ACTION_UP, x, y);

        assertFalse(player.isPlaying());
        EffectInfo info = editor.videoBean.getEffectInfo();
        ArrayList<GlitchTimeInfo> ranges = info.getGlitchTimes();
        assertEquals(1, ranges.size());
        GlitchTimeInfo range = ranges.get(0);
        assertEquals(1, range.effectType);
        assertEquals(1000, range.startTime);
        // The range's end is taken from where the player stopped on release, so it equals the
        // current position exactly.
        assertEquals(player.getCurrentPosition(), range.endTime);
        assertTrue("ends where playback stopped: " + range.endTime, range.endTime >= 2400);
        assertFalse("a free glitch", info.isEnabled());
        VideoEffectSeekBar bar = editor.findViewById(R.id.jd);
        // glitchesOf reads the bar's private list, and assertSame requires the bar to hold the
        // very list the EffectInfo owns, not a copy.
        assertSame("the seek bar draws the same ranges", ranges, glitchesOf(bar));

        View undo = editor.findViewById(R.id.fw);
        View redo = editor.findViewById(R.id.gk);
        // One recorded action leaves undo available and nothing to redo.
        assertTrue(undo.isEnabled());
        assertFalse(redo.isEnabled());

        undo.performClick();
        // Undo sets the glitch list back to null on both the EffectInfo and the bar, not to an
        // empty list.
        assertNull(info.getGlitchTimes());
        assertNull(glitchesOf(bar));
        assertFalse(undo.isEnabled());
        assertTrue(redo.isEnabled());

        redo.performClick();
        // Redo restores the same list instance, so both references are compared by identity again.
        assertSame(ranges, info.getGlitchTimes());
        assertSame(ranges, glitchesOf(bar));
        assertTrue(undo.isEnabled());
        assertFalse(redo.isEnabled());
    }

    @Test
    public void aChosenFilterIsKept() throws Exception {
        EditActivity editor = open();

        // After this click the shared RecyclerView is expected to hold a FilterAdapter3 instead of
        // the glitch buttons.
        editor.findViewById(R.id.f9).performClick();
        idle();
        RecyclerView list = editor.findViewById(R.id.jc);
        assertTrue(list.getAdapter() instanceof FilterAdapter3);
        FilterAdapter3 filters = (FilterAdapter3) list.getAdapter();
        // The item is read from the adapter before the click, so identity checks below prove the
        // editor kept this exact FilterItem.
        FilterItem chosen = filters.getItem(1);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();

        EffectInfo info = editor.videoBean.getEffectInfo();
        assertSame(chosen, info.getClip());
        // The clip info is the chosen item's own params object, not a copy.
        assertSame(chosen.getParams(), info.getClipInfo());
        assertEquals(1, filters.getSelectedIndex());

        // Going to the glitch list and back keeps the choice.
        editor.findViewById(R.id.fe).performClick();
        editor.findViewById(R.id.f9).performClick();
        idle();
        // Switching back must reuse the same adapter instance, which is why its selected index
        // survives.
        assertSame(filters, list.getAdapter());
        assertEquals(1, filters.getSelectedIndex());
        assertSame(chosen, info.getClip());
    }

    @Test
    public void pickedMusicWithItsCutFadeAndVolumesIsKeptForExport() throws Exception {
        EditActivity editor = open();
        // A 10 s tune.
        File music = Clips.tone(host.getRoot(), "music.m4a", 10);
        // The path string is kept for comparing against the saved cutter's path.
        String musicPath = music.getAbsolutePath();

        editor.findViewById(R.id.fl).performClick();
        idle();
        editor.findViewById(R.id.mb).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        assertNotNull("the music button opens the picker", pick);
        assertEquals(PickerActivity.class.getName(), pick.intent.getComponent().getClassName());
        // The picker is opened for a result with this extra set to 3; the value is checked as the
        // editor sends it.
        assertEquals(3, pick.intent.getIntExtra("YilIilI", 0));
        // The picker's result is delivered directly, with the music file as a file Uri in the
        // result's data.
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(music)));
        idle();

        // The picked file becomes the music, and its cutter opens on a range as long as the video.
        View cutter = editor.findViewById(R.id.audio_cut_panel);
        assertEquals(View.VISIBLE, cutter.getVisibility());
        // The end label fills in only once the music has been read, which happens asynchronously,
        // so the test polls for it before touching the bar.
        waitFor(() -> ((TextView) editor.findViewById(R.id.audio_cut_end)).length() > 0);
        AudioCutSeekBar bar = editor.findViewById(R.id.audio_cut_bar);
        // The bar lays out its handles when drawn.
        bar.draw(new Canvas(Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888)));
        // The handles are assumed to sit 32 dp in from each edge; the track is what is left
        // between them.
        float padding = 32 * editor.getResources().getDisplayMetrics().density;
        float track = bar.getWidth() - 2 * padding;
        assertTrue(track > 0);
        // The left handle is dragged a quarter of the way in.
        long down = SystemClock.uptimeMillis();
        touch(bar, down, MotionEvent.ACTION_DOWN, padding, bar.getHeight() / 2f);
        // A quarter of the track on a 10 s tune is 10000 × 0.25 = 2500 ms, the start time asserted
        // on the saved cutter.
        touch(bar, down, MotionEvent.ACTION_MOVE, padding + track * 0.25f, bar.getHeight() / 2f);
        touch(bar, down, MotionEvent.ACTION_UP, padding + track * 0.25f, bar.getHeight() / 2f);
        editor.findViewById(R.id.audio_fade_in).performClick();
        // The fade-in control is a CheckedTextView that toggles on click.
        assertTrue(((CheckedTextView) editor.findViewById(R.id.audio_fade_in)).isChecked());
        editor.findViewById(R.id.audio_cut_done).performClick();
        idle();
        // Pressing done hides the cutter panel, and the chosen cut is kept for the save.
        assertEquals(View.GONE, cutter.getVisibility());

        // The video's own sound at 60, the music at 40.
        ((SeekBar) editor.findViewById(R.id.zw)).setProgress(60);
        ((SeekBar) editor.findViewById(R.id.zy)).setProgress(40);
        // Seek bar progress maps to volume over 100, so 40 becomes 0.4 on the player straight
        // away, and 60 becomes the video's 0.6 checked after saving.
        assertEquals(0.4f, editor.getPlayer().getMusicVolume(), 0.001f);

        // Every value asserted below is read from the SaveBean handed to the result screen, so it
        // is what the export will receive.
        editor.findViewById(R.id.sa).performClick();
        Intent result = startedActivity(ImageResultActivity.class);
        assertNotNull("save hands the work to the result screen", result);
        SaveBean saved = result.getParcelableExtra("KeuBzAo9");
        VideoBean video = saved.videoBean;
        AudioCutterBean cut = video.getAudioCutter();
        assertNotNull(cut);
        assertEquals(musicPath, cut.getPath());
        assertEquals(2500, cut.getStartTime());
        // The music's length, by which the export trims and loops it.
        assertEquals(10000, cut.getLoopCount());
        // The range first spans the video's length; only its start was moved.
        assertEquals(6000, cut.getEndTime());
        // Only a click was made on fade-in, and the saved fade is 3000 ms, so that is the length
        // one click gives; fade-out was never touched and stays 0.
        assertEquals(3000, cut.getFadeInMs());
        assertEquals(0, cut.getFadeOutMs());
        assertEquals(0.4f, cut.getVolume(), 0.001f);
        assertEquals(0.6f, video.getVolume(), 0.001f);
    }

    @Test
    public void aStoreTuneIsDownloadedFromTheStoreAndThenBecomesTheMusic() throws Exception {
        // The catalogue loads asynchronously, so the test waits until CloudStoreManager's music
        // list is non-empty before opening the editor.
        LocalStore.loadCatalogues();
        LocalStore.await("the music catalogue", () -> !CloudStoreManager.getInstance().getMusicList().isEmpty());
        EditActivity editor = open();
        editor.findViewById(R.id.fl).performClick();
        idle();
        RecyclerView list = editor.findViewById(R.id.jc);

        // Row 0 is "no music", the store's tune follows. The first tap fetches it, the next one
        // makes it the music.
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        // Each row carries its SourceRecord as the view tag, which is how the test learns which
        // tune it tapped.
        SourceRecord tune = (SourceRecord) row.getTag();
        row.performClick();
        // The test polls until EffectManager reports state 1 for the tune, and only then taps
        // again.
        LocalStore.await("the tune download", () -> EffectManager.getInstance().getState(tune) == 1);
        // The view holder is looked up again instead of reusing row, since the adapter may rebind
        // position 1 once the download changes its state.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();

        File local = new File(ItemUris.getLocalPath(tune));
        // The downloaded file must match the stub tone byte for byte, so the whole download path
        // ran rather than an empty placeholder file.
        assertArrayEquals(Files.readAllBytes(new File("stubs/store/files/glitchcam/music_android/tone.m4a").toPath()),
                Files.readAllBytes(local.toPath()));
        editor.findViewById(R.id.sa).performClick();
        SaveBean saved = startedActivity(ImageResultActivity.class).getParcelableExtra("KeuBzAo9");
        // The saved cutter points at the downloaded local path, not at a store address.
        assertEquals(local.getAbsolutePath(), saved.videoBean.getAudioCutter().getPath());
    }

    @Test
    public void aTextRowIsAddedWithItsStartAndEnd() throws Exception {
        EditActivity editor = open();
        VideoPlayer player = editor.getPlayer();
        player.pause();
        // Seeking to 0 makes the new text start at 0 ms, as asserted below.
        player.seekTo(0, true);
        idle();

        editor.findViewById(R.id.gg).performClick();
        idle();
        // The toggle stays checked while text mode is on.
        assertTrue(((CheckedTextView) editor.findViewById(R.id.gg)).isChecked());
        VideoTextFragment texts = editor.stickerEditor;
        assertNotNull(texts);
        assertTrue(texts.isAdded());
        LinearLayout rows = editor.findViewById(R.id.o5);
        // The timeline starts with no rows, so any row below came from the added text.
        assertEquals(0, rows.getChildCount());

        // What the text panel hands over once a text is typed.
        TextItem text = new TextItem();
        text.setText("Hello");
        // The item is registered with ItemUtils before the editor is told about it, matching what
        // the text panel does before handing a text over.
        ItemUtils.addItemToHolder(text);
        editor.onTextItemChanged(text);
        idle();

        assertEquals(1, rows.getChildCount());
        assertEquals(0, text.getStartTime());
        // A new text lasts 4 s, placed on the timeline's pixels.
        assertEquals(4000, text.getEndTime(), 100);
        // A text spanning 0 to about 4000 ms is active at 2000 ms and not at 5000 ms.
        assertTrue(text.isActiveAt(2000));
        assertFalse(text.isActiveAt(5000));

        // Through the text panel: a typed text is a second clip, a third one given up leaves none.
        editor.findViewById(R.id.c_).performClick();
        idle();
        ((EditText) editor.findViewById(R.id.wz)).setText("World");
        editor.findViewById(R.id.x2).performClick();
        idle();
        editor.findViewById(R.id.eo).performClick();
        idle();
        // After the typed text is accepted, the timeline holds two clips: the one added by hand
        // and the typed one.
        assertEquals(2, clipsOn(rows));
        editor.findViewById(R.id.c_).performClick();
        idle();
        // Another text is begun and counts as a third clip even before anything is typed.
        assertEquals(3, clipsOn(rows));
        editor.findViewById(R.id.wq).performClick();
        idle();
        // Giving that text up removes its clip and leaves the count at 2.
        assertEquals(2, clipsOn(rows));

        // Leaving text mode keeps the clips.
        assertTrue(editor.exitTextMode());
        // Leaving text mode clears the toggle but does not touch the clips already on the
        // timeline.
        assertFalse(((CheckedTextView) editor.findViewById(R.id.gg)).isChecked());
        assertEquals(2, clipsOn(rows));
    }

    /**
     * Opens the editor the way the cut screen does, on a 6 s clip, and waits until it plays.
     */
    private EditActivity open() throws Exception {
        // A 6 s clip is generated under the rule's root folder.
        File clip = Clips.make(host.getRoot(), "clip.mp4", 6, true);
        // Prepared a moment later, once the screen is laid out, so the preview (and the text
        // canvas over it) is fitted into it.
        Clips.describe(clip, 6000, 50, true);
        // One path and one duration, with the cut spanning 0 to 6000 ms, so the whole clip is
        // used.
        Intent intent = Clips.editIntent(Collections.singletonList(clip.getAbsolutePath()),
                Collections.singletonList(6000), 0, 6000);
        EditActivity editor = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        // A finishing editor would mean it rejected the intent.
        assertFalse(editor.isFinishing());
        // The clip starts playing once the player has it.
        waitFor(() -> editor.getPlayer().getCurrentPosition() > 0);
        return editor;
    }

    /** The text clips on the timeline's rows. */
    private static int clipsOn(LinearLayout rows) {
        // A row's own RecyclerView can hold several clips, so clips are summed over each row's
        // adapter rather than counted as rows.
        int clips = 0;
        for (int i = 0; i < rows.getChildCount(); i++) {
            clips += ((RecyclerView) rows.getChildAt(i).findViewById(R.id.ul)).getAdapter().getItemCount();
        }
        return clips;
    }

    /**
     * The bar's private glitches field is read by reflection, so assertSame can compare identity;
     * renaming the field makes this throw NoSuchFieldException.
     */
    @SuppressWarnings("unchecked")
    private static ArrayList<GlitchTimeInfo> glitchesOf(VideoEffectSeekBar bar) throws Exception {
        Field field = VideoEffectSeekBar.class.getDeclaredField("glitches");
        field.setAccessible(true);
        return (ArrayList<GlitchTimeInfo>) field.get(bar);
    }

    /** A finger on the editor's window, where the activity routes it. */
    private static void touchWindow(Activity activity, long downTime, int action, float x, float y) {
        // The event time is the current uptime while the down time is shared, so a DOWN and UP
        // built here read as one gesture lasting the time between them.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        // Dispatching through the activity lets the window route the touch to whatever view lies
        // under x and y.
        activity.dispatchTouchEvent(event);
        // The event goes back to MotionEvent's pool once dispatched.
        event.recycle();
        // The touch's handlers get a chance to run before the caller asserts.
        idle();
    }
}
