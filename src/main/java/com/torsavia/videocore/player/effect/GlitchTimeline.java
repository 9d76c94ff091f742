/*
 * Answers which glitch type is showing at a playback time, as an EffectSource. setGlitchTimes
 * swaps in a new list under a lock and marks it dirty. getEffectType takes the list under the same
 * lock and restarts its scan when the list is dirty. It then walks forward from a remembered
 * cursor and relies on the list being sorted by start. A non-zero state overrides the lookup
 * entirely.
 */
package com.torsavia.videocore.player.effect;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.ReentrantLock;

import unnamed.EffectSource;
import unnamed.FilterParams;

/**
 * 这个类用于在多个glitch中选取当前需要显示的glitch。
 */
public class GlitchTimeline implements EffectSource {

    private final AtomicReference<FilterParams> clipInfo;
    private final AtomicInteger state;
    private final ReentrantLock lock;
    private List<GlitchTimeInfo> glitchTimes;
    private boolean dirty;
    private int cursor;
    private long lastTime = 0;
    /**
     * Added to every glitch's start and end before they are compared with the queried time.
     */
    private int offset;

    public GlitchTimeline(int offset) {
        this.offset = offset;
        clipInfo = new AtomicReference<>(new FilterParams());
        state = new AtomicInteger(0);
        lock = new ReentrantLock();
    }

    /**
     * 设置glitchs到ArrayList中
     */
    public void setGlitchTimes(ArrayList<GlitchTimeInfo> glitchTimes) {
        lock.lock();
        this.glitchTimes = glitchTimes;
        this.dirty = true;
        lock.unlock();
    }

    @Override
    public FilterParams getParams(long milli) {
        return clipInfo.get();
    }

    /**
     * 返回指定时间需要显示的glitch类型，没有则返回0。
     * 如果设置了非0的{@code state}，直接返回它。
     */
    @Override
    public int getEffectType(long milli) {
        int state = this.state.get();

        if (state != 0) {
            return state;
        }

        lock.lock();
        List<GlitchTimeInfo> glitchTimes = this.glitchTimes;
        if (dirty) {
            lastTime = 0;
            cursor = 0;
            dirty = false;
        }
        lock.unlock();

        if (glitchTimes != null) {
            // 时间回退时从头开始查找
            if (cursor > 0 && milli < lastTime) {
                cursor = 0;
            }

            lastTime = milli;

            int start = cursor;
            for (int i = start, len = glitchTimes.size(); i < len; i++) {
                GlitchTimeInfo e = glitchTimes.get(i);
                int s = e.startTime;
                int item = e.endTime;
                cursor = i;
                // Entries before the cursor are never rechecked, the scan stops at the first
                // glitch that has not yet started, and ends are inclusive. Example with offset 100
                // and glitches [0,500] of type 2 and [800,900] of type 4: time 300 returns 2; time
                // 950 returns 4 and leaves the cursor at 1; a later time of 650 resets the cursor
                // and returns 0.
                if (milli < offset + s) {
                    break;
                }
                if (milli <= offset + item) {
                    return e.effectType;
                }
            }
        }

        return 0;
    }

    public int getGlitchCount() {
        return glitchTimes == null ? 0 : glitchTimes.size();
    }

    public int getState() {
        return state.get();
    }

    public void setState(int state) {
        this.state.set(state);
    }

    public void setClipInfo(FilterParams info) {
        clipInfo.set(info);
    }

    public int getDuration() {
        return clipInfo.get().getFilterId();
    }
}
