package unnamed;

public interface SeekMap {

    /**
     * Returns whether seeking is supported.
     */
    boolean isSeekable();

    long getPosition(long timeUs);

    /**
     * A {@link SeekMap} that does not support seeking.
     */
    SeekMap UNSEEKABLE = new SeekMap() {

        @Override
        public boolean isSeekable() {
            return false;
        }

        @Override
        public long getPosition(long timeUs) {
            // Always points at position 0, whatever the time.
            return 0;
        }

    };

}
