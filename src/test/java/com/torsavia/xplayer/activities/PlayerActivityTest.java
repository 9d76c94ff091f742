/*
 * Drives the full-screen player through one session in Robolectric. A clip is made in a temporary
 * folder, and its path reaches PlayerActivity through the launch intent. The test then reads the
 * activity's media player by reflection and checks it. The steps share one activity and must run
 * in this order: setup and idle let playback start, clicks toggle pause and play, pausing the
 * controller stores the position in the intent, and resuming continues from that position.
 */
package com.torsavia.xplayer.activities;

import static com.jalralin.collagemaker.activity.EditorTestHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.TextView;

import com.torsavia.glitchvideo.Clips;
import com.torsavia.inplayer.widget.PlayerController;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

/**
 * Job 36: the full-screen player opened, as the result screen opens it, on a saved video made by
 * ffmpeg. The host decodes nothing, so the media player's shadow is told the file's length.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void thePlayerOpensOnTheSavedVideoPlaysPausesAndGoesOnAfterAPause() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The clip is written under the rule's folder, which JUnit deletes after the test.
        File video = Clips.clip(folder.getRoot(), "GlitchCam_20240101_120000.mp4", 6, false);
        String path = video.getAbsolutePath();

        // The path travels under this extra key; the data-source check below only holds if the
        // activity reads the same key.
        Intent intent = new Intent(app, PlayerActivity.class).putExtra("hyfaY85R", path);
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        PlayerActivity activity = controller.get();
        // Lets queued main-thread work run, so the checks below see the state after start-up.
        idle();
        assertFalse(activity.isFinishing());
        // The title holds only the file name, not the absolute path.
        assertEquals(video.getName(), ((TextView) activity.findViewById(R.id.player_title)).getText().toString());

        MediaPlayer player = mediaPlayer(activity);
        // DataSource.toDataSource wraps a string path the same way the shadow records
        // setDataSource(String), so equality means the player was given this exact file.
        assertEquals(DataSource.toDataSource(path), shadowOf(player).getDataSource());
        assertTrue("it plays once ready", player.isPlaying());

        // The play button pauses and plays again.
        TextView play = activity.findViewById(R.id.player_play);
        // The button's label names the action it will take next: the pause label while playing,
        // the play label while paused.
        assertEquals(activity.getString(R.string.player_pause), play.getText().toString());
        play.performClick();
        assertFalse(player.isPlaying());
        assertEquals(activity.getString(R.string.player_play), play.getText().toString());
        play.performClick();
        assertTrue(player.isPlaying());

        // A tap on the video shows the bars.
        activity.findViewById(R.id.player_surface).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.player_bottom).getVisibility());

        // Leaving the screen pauses it and keeps the place; coming back goes on from there.
        idle(1500);
        // The idle(1500) before this moves the sandbox clock on by 1.5 s, which is why the stored
        // position must be at least 1000 ms.
        controller.pause();
        assertFalse(player.isPlaying());
        // The position is read back from the activity's own intent; -1 is the default when the
        // extra is missing, and it fails the check below.
        int kept = activity.getIntent().getIntExtra("xplayer.position", -1);
        assertTrue("the position is kept: " + kept, kept >= 1000);
        controller.resume();
        assertTrue(player.isPlaying());
        // Playback resumes from the kept place or later, never from the start.
        assertTrue(player.getCurrentPosition() >= kept);

        // Back finishes the activity; the controller is then walked through the rest of the
        // lifecycle so it is torn down.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
    }

    /**
     * Follows the private field chain from PlayerActivity.player to PlayerController.mediaPlayer;
     * renaming either field makes getDeclaredField throw NoSuchFieldException.
     */
    private static MediaPlayer mediaPlayer(PlayerActivity activity) throws Exception {
        Field playerField = PlayerActivity.class.getDeclaredField("player");
        playerField.setAccessible(true);
        PlayerController controller = (PlayerController) playerField.get(activity);
        Field media = PlayerController.class.getDeclaredField("mediaPlayer");
        media.setAccessible(true);
        return (MediaPlayer) media.get(controller);
    }
}
