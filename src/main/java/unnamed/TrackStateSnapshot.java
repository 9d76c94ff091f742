/*
 * Records a TrackWriter's offsets, flags and level, plus, for each track, its linked target,
 * index, strength and priority. applyTo writes these back to a writer, and readFrom refreshes them
 * from a writer. The list of items is fixed at construction: readFrom only updates the items
 * captured then and never adds new tracks.
 */
package unnamed;

import java.util.ArrayList;

public class TrackStateSnapshot {
    private int offsetX, offsetY, flags, level;
    private ArrayList<TrackItemState> items = new ArrayList<>();

    public TrackStateSnapshot(TrackWriter trackMuxer) {
        offsetX = trackMuxer.offsetX;
        offsetY = trackMuxer.offsetY;
        flags = trackMuxer.getFlags();
        level = trackMuxer.getLevel();
        ArrayList<Track> items = trackMuxer.getTracks();
        int n = items.size();
        for (int i = 0; i < n; i++) {
            Track oledTrack = items.get(i);
            this.items.add(new TrackItemState(oledTrack));
        }
    }

    public void applyTo(TrackWriter trackMuxer) {
        trackMuxer.offsetX = offsetX;
        trackMuxer.offsetY = offsetY;
        trackMuxer.setFlags(flags);
        trackMuxer.setLevel(level);
        int n = items.size();
        for (int i = 0; i < n ; i++) {
            TrackItemState item = items.get(i);
            item.applyTo(trackMuxer);
        }
    }

    public void readFrom(TrackWriter trackMuxer) {
        offsetX = trackMuxer.offsetX;
        offsetY = trackMuxer.offsetY;
        flags = trackMuxer.getFlags();
        level = trackMuxer.getLevel();
        int n = items.size();
        for (int i = 0; i < n ; i++) {
            TrackItemState item = items.get(i);
            item.readFrom(trackMuxer);
        }
    }

    /**
     * Each item finds its track in a writer by track.type, so the snapshot can be applied to a
     * writer holding different Track objects of the same types.
     */
    static class TrackItemState {
        private Track track, linkedTrack;
        private int index, priority;
        private Track.TrackStrength strength;

        public TrackItemState(Track track) {
            this.track = track;
            this.linkedTrack = track.target;
            this.index = track.getIndex();
            this.strength = track.getStrength();
            this.priority = track.getPriority();
        }

        public void applyTo(TrackWriter trackMuxer) {
            // Reconnects the same-typed track in the given writer to the saved target, with the
            // saved index, strength and priority.
            trackMuxer.getTrack(track.type)
                    .connect(linkedTrack, index, -1, strength, priority, false);
        }

        public void readFrom(TrackWriter trackMuxer) {
            Track found = trackMuxer.getTrack(track.type);
            // When the writer has no track of this type, the old track is kept for its type, and
            // the link fields fall back to null, 0, STRONG and 0.
            if (found != null) {
                track = found;
                linkedTrack = track.target;
                index = track.getIndex();
                strength = track.getStrength();
                priority = track.getPriority();
            } else {
                linkedTrack = null;
                index = 0;
                strength = Track.TrackStrength.STRONG;
                priority = 0;
            }
        }
    }
}
