/*
 * Stores state as extras on the activity's own Intent, so it lasts only as long as that intent
 * does. save is static and writes the current position and the play flag; restore, on an instance
 * made by of for the same player, seeks back and sets the play flag. restore does nothing until
 * save has run once, and a null player or intent turns either call into a no-op.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

import com.torsavia.inplayer.widget.PlayerController;

/**
 * Keeps the player's position and whether it was playing in the activity's intent while the
 * screen is away, so playback goes on from there when it comes back.
 */
public class PlayerStateManager {
    private static final String KEY_POSITION = "xplayer.position";
    private static final String KEY_PLAYING = "xplayer.playing";

    private final PlayerController player;

    private PlayerStateManager(PlayerController player) {
        this.player = player;
    }

    public static PlayerStateManager of(PlayerController player) {
        return new PlayerStateManager(player);
    }

    /**
     * Puts the player back where save left it; nothing happens when nothing was saved.
     */
    public void restore(Activity activity) {
        Intent intent = activity.getIntent();
        // Checking the position key keeps a first launch from seeking to 0, which is the
        // getIntExtra default.
        if (player == null || intent == null || !intent.hasExtra(KEY_POSITION)) {
            return;
        }
        player.seekTo(intent.getIntExtra(KEY_POSITION, 0));
        player.setPlayWhenReady(intent.getBooleanExtra(KEY_PLAYING, true));
    }

    public static void save(Activity activity, PlayerController player) {
        Intent intent = activity.getIntent();
        if (player == null || intent == null) {
            return;
        }
        intent.putExtra(KEY_POSITION, player.getCurrentPosition());
        intent.putExtra(KEY_PLAYING, player.isPlaying());
    }

    /**
     * Stops what the player runs only while shown (its progress and hide timers).
     */
    public static void clear(PlayerController player) {
        if (player != null) {
            player.stopUpdates();
        }
    }
}
