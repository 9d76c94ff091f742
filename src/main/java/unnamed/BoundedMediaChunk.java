/*
 * An abstract chunk that passes its data source, spec, selection reason, key and chunk index to
 * the parent with a fixed type of 1. It then records a start time, an end time and a track index
 * that cannot change.
 */
package unnamed;

/**
 * A chunk that carries start and end values and a track index.
 */
public abstract class BoundedMediaChunk extends Chunk {

    public final long startTimeUs;
    public final long endTimeUs;
    public final int trackIndex;

    public BoundedMediaChunk(
            ChunkDataSource dataSource,
            ChunkDataSpec dataSpec,
            int trackSelectionReason,
            TrackKey trackSelectionData,
            long startTimeUs,
            long endTimeUs,
            int trackIndex,
            int chunkIndex) {


        super(
                dataSource,
                dataSpec,
                1,
                trackSelectionReason,
                trackSelectionData,
                chunkIndex);
        // A null key is rejected here with a NullPointerException, but only after the parent
        // constructor has already received it.
        if (trackSelectionData == null) {
            throw new NullPointerException();
        }
        this.startTimeUs = startTimeUs;
        this.endTimeUs = endTimeUs;
        this.trackIndex = trackIndex;
    }
}
