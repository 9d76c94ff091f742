/*
 * Keeps one TimestampAdjuster per track ID until clear.
 */
package unnamed;

import android.util.SparseArray;

public final class TimestampAdjusterPool {
    private final SparseArray<TimestampAdjuster> timestamps = new SparseArray<>();

    public TimestampAdjusterPool() {

    }

    /**
     * With canCreates, a missing adjuster is created from source and returned even before first
     * use; without it, only an existing, initialized adjuster is returned, else null. source is
     * ignored when an adjuster already exists.
     */
    public TimestampAdjuster getOrCreate(boolean canCreates, int trackId, long source) {
        TimestampAdjuster adjuster = timestamps.get(trackId);
        if(canCreates && adjuster == null) {
            adjuster = new TimestampAdjuster(source);
            timestamps.put(trackId, adjuster);
        }
        if(!canCreates && (adjuster == null || !adjuster.isInitialized())) {
            adjuster = null;
        }
        return adjuster;
    }

    public void clear() {
        this.timestamps.clear();
    }
}
