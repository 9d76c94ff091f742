/*
 * Edits an EffectInfo's glitch list as time ranges and records each edit in an EffectHistory.
 * applyGlitch and clearGlitches build a new list, push a snapshot of it together with the enabled
 * flag, and then hand the same list to the effect; undo and redo copy a snapshot back.
 * createRandomGlitchTime picks a semi-transparent color by cycling through six bright-channel
 * patterns, using a static index shared across calls.
 */
package com.torsavia.videocore.player.effect;

import java.util.ArrayList;
import java.util.Comparator;

import unnamed.FilterFactory;

/**
 * 这个类是用来生成Glitch的工具类。
 */
public class EffectUtils {

    private static final Comparator<GlitchTimeInfo> comparator = (o1, o2) -> Integer.compare(o1.startTime, o2.startTime);
    private static int colorIndex = (int) (Math.random() * 6);
    /**
     * Inserts a range so that no existing glitch overlaps it: existing entries fully inside the
     * range are dropped, entries that overlap one end are trimmed at that end, and an entry
     * spanning the whole range is split in two. Example: existing [0,1000] of type 3 and new
     * [400,600] of type 5 give [0,400], [400,600] and [600,1000]. If the new type is 0, the range
     * is cut out but nothing is inserted, so the call works as an eraser.
     */
    public static void applyGlitch(EffectInfo effect, EffectHistory history, GlitchTimeInfo glitchTimeInfo, boolean enabled) {
        // The count before the edit; it is compared with the new list's size afterwards to decide
        // how the enabled flag is set.
        int oldGlitchId = effect.getGlitchTimes() == null ? 0 : effect.getGlitchTimes().size();
        ArrayList<GlitchTimeInfo> newGlitchTimes;
        ArrayList<GlitchTimeInfo> existingGlitchTimes = effect.getGlitchTimes();
        if (existingGlitchTimes == null || existingGlitchTimes.isEmpty()) {
            newGlitchTimes = new ArrayList<>();
            // With no existing list, the new entry is added as is, without the range or type-0
            // checks below.
            newGlitchTimes.add(glitchTimeInfo);
        } else {

            ArrayList<GlitchTimeInfo> frontGlitchList = new ArrayList<>(existingGlitchTimes.size());
            ArrayList<GlitchTimeInfo> latterGlitchList = new ArrayList<>(existingGlitchTimes.size());

            // A null or empty range (end not after start) leaves the list unchanged apart from
            // being copied.
            if (glitchTimeInfo != null && glitchTimeInfo.endTime > glitchTimeInfo.startTime) {
                for (GlitchTimeInfo glitchInfo : existingGlitchTimes) {
                    boolean isStartIntersected = glitchInfo.startTime <= glitchTimeInfo.endTime && glitchInfo.startTime >= glitchTimeInfo.startTime;
                    boolean isEndIntersected = glitchInfo.endTime <= glitchTimeInfo.endTime && glitchInfo.endTime >= glitchTimeInfo.startTime;
                    if (isStartIntersected && isEndIntersected) {
                        continue;
                    }
                    if (isStartIntersected) {
                        latterGlitchList.add(new GlitchTimeInfo(glitchInfo.effectType, glitchTimeInfo.endTime, glitchInfo.endTime, glitchInfo.color));
                    } else if (isEndIntersected) {
                        frontGlitchList.add(new GlitchTimeInfo(glitchInfo.effectType, glitchInfo.startTime, glitchTimeInfo.startTime, glitchInfo.color));
                    } else {
                        if (glitchInfo.startTime < glitchTimeInfo.startTime && glitchInfo.endTime > glitchTimeInfo.endTime) {
                            frontGlitchList.add(new GlitchTimeInfo(glitchInfo.effectType, glitchInfo.startTime, glitchTimeInfo.startTime, glitchInfo.color));
                            latterGlitchList.add(new GlitchTimeInfo(glitchInfo.effectType, glitchTimeInfo.endTime, glitchInfo.endTime, glitchInfo.color));
                        } else {
                            // Untouched entries keep their order, so if the existing list is
                            // sorted by start, the result stays sorted.
                            if (glitchInfo.startTime <= glitchTimeInfo.startTime) {
                                frontGlitchList.add(glitchInfo);
                            } else {
                                latterGlitchList.add(glitchInfo);
                            }
                        }

                    }
                }
                newGlitchTimes = new ArrayList<>(frontGlitchList.size() + latterGlitchList.size() + 1);
                newGlitchTimes.addAll(frontGlitchList);
                if (glitchTimeInfo.effectType != 0) {
                    newGlitchTimes.add(glitchTimeInfo);
                }
                newGlitchTimes.addAll(latterGlitchList);
            } else {
                newGlitchTimes = new ArrayList<>(existingGlitchTimes);
            }
        }

        // When the list did not grow (something was erased or trimmed away), enabled is recomputed
        // from whether any remaining glitch type passes FilterFactory.hasFlag. Otherwise the
        // caller's flag is only OR-ed in, so it can turn enabled on but never off.
        boolean resetEnabledName = newGlitchTimes.size() <= oldGlitchId;
        if (resetEnabledName) {
            effect.setEnabled(false);

            for (GlitchTimeInfo info : newGlitchTimes) {
                if (FilterFactory.hasFlag(info.effectType)) {
                    effect.setEnabled(true);
                    break;
                }
            }
        } else {
            effect.setEnabled(effect.isEnabled() | enabled);
        }

        // The snapshot and the effect share the same list instance, so the list must not be
        // modified in place afterwards.
        history.push(history.createSnapshot(newGlitchTimes, effect.isEnabled()));
        effect.setGlitchTimes(newGlitchTimes);
    }

    public static void clearGlitches(EffectInfo effect, EffectHistory history) {
        // With no list, nothing is changed and no history entry is pushed.
        if (effect.getGlitchTimes() == null)
            return;

        ArrayList<GlitchTimeInfo> newGlitchList = new ArrayList<>(effect.getGlitchTimes().size());
        for (GlitchTimeInfo glitchInfo : effect.getGlitchTimes()) {
            // Only glitches whose type fails hasFlag survive, and enabled is forced off
            // regardless.
            if (!FilterFactory.hasFlag(glitchInfo.effectType))
                newGlitchList.add(glitchInfo);
        }

        effect.setEnabled(false);
        history.push(history.createSnapshot(newGlitchList, effect.isEnabled()));
        effect.setGlitchTimes(newGlitchList);
    }

    public static void undo(EffectInfo effect, EffectHistory history) {
        EffectHistory.Snapshot snapshot = history.undo();
        // A null snapshot, such as the result of undoing the only entry, leaves the effect
        // disabled with a null glitch list.
        effect.setEnabled(snapshot != null && snapshot.enabled);
        effect.setGlitchTimes(snapshot == null ? null : snapshot.glitches);
    }

    private static int randomChannel() {
        return (int) (Math.random() * 50);
    }

    public static void redo(EffectInfo effect, EffectHistory history) {
        EffectHistory.Snapshot snapshot = history.redo();
        effect.setEnabled(snapshot != null && snapshot.enabled);
        effect.setGlitchTimes(snapshot == null ? null : snapshot.glitches);
    }

    public static GlitchTimeInfo createGlitchTime(int effectType, int start, int end, int color) {
        return new GlitchTimeInfo(effectType, start, end, color);
    }

    public static GlitchTimeInfo createRandomGlitchTime(int effectType, int start, int end) {
        int rgb = 0;
        // Type 0 gets color 0 and does not advance colorIndex.
        if (effectType != 0) {
            colorIndex = (colorIndex + 1) % 6;
            int r, g, b;
            // Each pattern makes one or two channels bright (206–255) and the rest dark (0–49).
            switch (colorIndex) {
                case 0:
                    r = randomBrightChannel();
                    g = randomChannel();
                    b = randomChannel();
                    break;
                case 1:
                    r = randomChannel();
                    g = randomBrightChannel();
                    b = randomBrightChannel();
                    break;
                case 2:
                    r = randomChannel();
                    g = randomBrightChannel();
                    b = randomChannel();
                    break;
                case 3:
                    r = randomBrightChannel();
                    g = randomChannel();
                    b = randomBrightChannel();
                    break;
                case 4:
                    r = randomChannel();
                    g = randomChannel();
                    b = randomBrightChannel();
                    break;
                default:
                    r = randomBrightChannel();
                    g = randomBrightChannel();
                    b = randomChannel();
                    break;
            }
            // Packs the channels under a fixed top byte of 0x66; for example r=230, g=10 and b=40
            // give 0x66E60A28.
            rgb = 0x66000000 | r << 16 | g << 8 | b;
        }
        return createGlitchTime(effectType, start, end, rgb);
    }

    private static int randomBrightChannel() {
        return randomChannel() + 206;
    }
}
