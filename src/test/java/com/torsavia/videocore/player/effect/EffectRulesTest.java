/*
 * Tests of EffectUtils on one EffectInfo and EffectHistory, both recreated before every test so
 * that each starts with no ranges and no steps. Every change goes through paint, which builds a
 * range with createRandomGlitchTime and applies it. The results are read back through ranges() as
 * ordered strings. Later tests pass the same ranges on to GlitchTimeline and through a Parcel.
 */
package com.torsavia.videocore.player.effect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Parcel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The effect-range rules of the video editor's glitch timeline (job 31): a new range splits,
 * trims or drops the ranges it covers, a whole-video range replaces everything, pro glitches can
 * be removed, and every change can be undone and redone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EffectRulesTest {
    /** Glitch ids as FilterPresets2 lists them: 1 and 4 are free, 32770 and 32771 are pro. */
    private static final int GLITCH = 1;
    private static final int SHADOW = 4;
    private static final int GLITCH_LINE = 32770;
    private static final int VHS = 32771;

    /**
     * info holds the ranges and the pro flag read by isEnabled; history records each change so
     * EffectUtils.undo and redo can step through them.
     */
    private EffectInfo info;
    private EffectHistory history;

    @Before
    public void setUp() {
        info = new EffectInfo();
        history = new EffectHistory();
    }

    private void paint(int type, int start, int end) {
        // The last argument is unnamed.FilterFactory.hasFlag(type); the tests show that painting
        // 32770 or 32771 sets isEnabled while 1 and 4 do not.
        EffectUtils.applyGlitch(info, history, EffectUtils.createRandomGlitchTime(type, start, end),
                unnamed.FilterFactory.hasFlag(type));
    }

    /** The ranges as "type:start-end" strings, in list order. */
    private List<String> ranges() {
        List<String> list = new ArrayList<>();
        for (GlitchTimeInfo range : info.getGlitchTimes()) {
            list.add(range.effectType + ":" + range.startTime + "-" + range.endTime);
        }
        return list;
    }

    @Test
    public void aRangeInsideAnotherSplitsIt() {
        paint(GLITCH, 0, 500);
        paint(SHADOW, 100, 200);

        // 0-500 is cut at 100 and 200: its left part, the new range and its right part, in start
        // order.
        assertEquals(Arrays.asList("1:0-100", "4:100-200", "1:200-500"), ranges());
    }

    @Test
    public void rangesOverlappingOneEdgeAreTrimmedToIt() {
        paint(GLITCH, 50, 120);
        paint(SHADOW, 150, 300);
        paint(VHS, 100, 200);

        // 50-120 loses 100-120 and ends at 100; 150-300 loses 150-200 and starts at 200.
        assertEquals(Arrays.asList("1:50-100", "32771:100-200", "4:200-300"), ranges());
    }

    @Test
    public void rangesInsideTheNewOneAreDropped() {
        paint(GLITCH, 120, 140);
        paint(SHADOW, 150, 180);
        paint(VHS, 100, 200);

        assertEquals(Arrays.asList("32771:100-200"), ranges());
    }

    @Test
    public void noneOnlyErasesItsSpan() {
        paint(GLITCH, 0, 500);
        paint(0, 100, 200);

        // Type 0 leaves a gap at 100-200 instead of adding a range of its own.
        assertEquals(Arrays.asList("1:0-100", "1:200-500"), ranges());
    }

    @Test
    public void aZeroLengthPressChangesNothing() {
        paint(GLITCH, 0, 500);
        paint(SHADOW, 300, 300);

        // Start equals end, so nothing is added and 0-500 is not split.
        assertEquals(Arrays.asList("1:0-500"), ranges());
    }

    @Test
    public void aWholeVideoRangeReplacesEveryRange() {
        paint(GLITCH, 0, 100);
        paint(SHADOW, 400, 900);
        paint(VHS, 0, 1000);

        // 0-100 and 400-900 both lie inside 0-1000, so both are removed; the flag is set because
        // 32771 is pro.
        assertEquals(Arrays.asList("32771:0-1000"), ranges());
        assertTrue(info.isEnabled());
    }

    @Test
    public void proGlitchesAreFlaggedAndRemovedTogether() {
        paint(GLITCH, 0, 100);
        assertFalse(info.isEnabled());
        paint(GLITCH_LINE, 100, 200);
        assertTrue(info.isEnabled());
        paint(SHADOW, 300, 400);
        paint(VHS, 500, 600);

        // Only the pro ids 32770 and 32771 are removed; the free 1 and 4 keep their spans.
        EffectUtils.clearGlitches(info, history);

        assertEquals(Arrays.asList("1:0-100", "4:300-400"), ranges());
        assertFalse(info.isEnabled());
        // The removal is a step of its own: undo brings the pro ranges back.
        EffectUtils.undo(info, history);
        assertEquals(Arrays.asList("1:0-100", "32770:100-200", "4:300-400", "32771:500-600"), ranges());
        assertTrue(info.isEnabled());
    }

    @Test
    public void erasingTheLastProRangeClearsTheProFlag() {
        paint(GLITCH_LINE, 100, 200);
        assertTrue(info.isEnabled());

        paint(0, 0, 300);

        // The list is left empty rather than null, unlike the state before any paint (see
        // undoAndRedoStepThroughTheChanges).
        assertTrue(info.getGlitchTimes().isEmpty());
        assertFalse(info.isEnabled());
    }

    @Test
    public void undoAndRedoStepThroughTheChanges() {
        paint(GLITCH, 0, 500);
        List<String> first = ranges();
        paint(SHADOW, 100, 200);
        List<String> second = ranges();

        assertTrue(history.canUndo());
        assertFalse(history.canRedo());

        EffectUtils.undo(info, history);
        assertEquals(first, ranges());
        assertTrue(history.canRedo());

        EffectUtils.undo(info, history);
        // Undoing the first paint restores the untouched state, whose list is null, not empty.
        assertNull(info.getGlitchTimes());
        assertFalse(history.canUndo());

        EffectUtils.redo(info, history);
        assertEquals(first, ranges());
        EffectUtils.redo(info, history);
        assertEquals(second, ranges());
        assertFalse(history.canRedo());

        // A new change after an undo drops what could have been redone.
        EffectUtils.undo(info, history);
        paint(VHS, 300, 400);
        assertFalse(history.canRedo());
        // After one undo the list is "1:0-500" again, so VHS at 300-400 splits it in two.
        assertEquals(Arrays.asList("1:0-300", "32771:300-400", "1:400-500"), ranges());
    }

    @Test
    public void rangeColoursAreTranslucentAndNoneHasNone() {
        assertEquals(0, EffectUtils.createRandomGlitchTime(0, 0, 10).color);
        for (int i = 0; i < 12; i++) {
            int color = EffectUtils.createRandomGlitchTime(GLITCH, 0, 10).color;
            // The colour is random, so twelve draws are checked; the top byte 0x66 is alpha 102 of
            // 255.
            assertEquals(0x66, color >>> 24);
        }
    }

    @Test
    public void theTimelinePicksTheRangeAtEachTimeFromTheCutStart() {
        paint(GLITCH, 0, 100);
        paint(SHADOW, 200, 300);
        // Times passed to getEffectType count from 1000: 900 lies before the start, 1050 maps to
        // 50 in GLITCH 0-100, 1150 to the gap at 150, 1250 to SHADOW 200-300, 1400 to 400 past
        // every range.
        GlitchTimeline timeline = new GlitchTimeline(1000);
        timeline.setGlitchTimes(info.getGlitchTimes());

        assertEquals(0, timeline.getEffectType(900));
        assertEquals(GLITCH, timeline.getEffectType(1050));
        assertEquals(0, timeline.getEffectType(1150));
        assertEquals(SHADOW, timeline.getEffectType(1250));
        assertEquals(0, timeline.getEffectType(1400));
        // Going back in time scans from the first range again.
        assertEquals(GLITCH, timeline.getEffectType(1000));
        // A held button shows its glitch whatever the time.
        timeline.setState(VHS);
        assertEquals(VHS, timeline.getEffectType(1400));
        timeline.setState(0);
        // With the held state cleared, the count is just the two ranges that were set.
        assertEquals(2, timeline.getGlitchCount());
    }

    @Test
    public void theRangesSurviveAParcel() {
        paint(GLITCH, 0, 100);
        paint(GLITCH_LINE, 100, 250);

        Parcel parcel = Parcel.obtain();
        info.writeToParcel(parcel, 0);
        // The read must start from the beginning; after writing, the position is at the end.
        parcel.setDataPosition(0);
        EffectInfo copy = EffectInfo.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals(2, copy.getGlitchTimes().size());
        GlitchTimeInfo pro = copy.getGlitchTimes().get(1);
        assertEquals(GLITCH_LINE, pro.effectType);
        assertEquals(100, pro.startTime);
        assertEquals(250, pro.endTime);
        assertEquals(info.getGlitchTimes().get(1).color, pro.color);
        assertTrue(copy.isEnabled());
        // No clip was ever set, so none comes back.
        assertNull(copy.getClip());
    }
}
