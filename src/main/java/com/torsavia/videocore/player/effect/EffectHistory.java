/*
 * Undo/redo history of effect states. createSnapshot packs a glitch list and an enabled flag into
 * a Snapshot and keeps the given list by reference rather than copying it.
 */
package com.torsavia.videocore.player.effect;

import java.util.ArrayList;

/**
 * 特效的历史栈。特效的Snapshot定义了glitch的选取。
 */

public class EffectHistory extends UndoRedoStack<EffectHistory.Snapshot> {
    Snapshot createSnapshot(ArrayList<GlitchTimeInfo> glitchTimes, boolean enabled) {
        Snapshot snapshot = new Snapshot();
        snapshot.glitches = glitchTimes;
        snapshot.enabled = enabled;
        return snapshot;
    }

    /**
     * 存储特效的Snapshot
     */
    class Snapshot {

        ArrayList<GlitchTimeInfo> glitches;
        boolean enabled;

    }
}
