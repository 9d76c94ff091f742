/*
 * Shortens a stack trace by collapsing back-to-back repeats of the same run of frames, such as
 * those recursion produces, so that each run appears at most maxRepeats times in a row. The input
 * array itself is returned when no frame was dropped.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class StackTraceCompressor implements StackTraceFilter {

    private final int maxRepeats;

    public StackTraceCompressor(int maxRepeats) {
        this.maxRepeats = maxRepeats;
    }

    @Override
    public StackTraceElement[] filter(StackTraceElement[] frames) {
        int limit = this.maxRepeats;
        // Maps each frame to the index where it was last recorded. A hit marks a candidate start
        // of a repeated run.
        Map lastPositions = new HashMap();
        int repeatCount = 1;
        StackTraceElement[] buffer = new StackTraceElement[frames.length];
        int start = 0;
        int size = 0;
        // Collapse directly repeated runs of frames, keeping at most maxRepeats copies in a row
        for (int index = 0; index < frames.length; index++) {
            StackTraceElement frame = frames[index];
            Integer previous = (Integer) lastPositions.get(frame);
            int nextIndex = index;
            boolean repeated = false;
            if (previous != null) {
                int previousIndex = previous.intValue();
                // The candidate run covers the frames from the earlier occurrence up to this
                // index. It counts as repeated only if the next runLength frames fit in the array
                // and equal it. Example with A B A B A B and a limit of 2: at index 2, A was last
                // seen at 0, so the run length is 2 and frames 2-3 match frames 0-1.
                int runLength = index - previousIndex;
                int runEnd = index + runLength;
                if (runEnd <= frames.length) {
                    repeated = true;
                    for (int offset = 0; offset < runLength; offset++) {
                        if (!frames[previousIndex + offset].equals(frames[index + offset])) {
                            repeated = false;
                            break;
                        }
                    }
                }
            }
            if (repeated) {
                int length = index - previous.intValue();
                // Copies past the limit are skipped but still move the index past the run. In the
                // example, the run at index 4 is dropped and the result is A B A B.
                if (repeatCount < limit) {
                    System.arraycopy(frames, index, buffer, size, length);
                    size += length;
                    repeatCount++;
                }
                // The minus one leaves room for the loop's own index++, so the next pass starts
                // just after the run.
                nextIndex = index + length - 1;
            } else {
                buffer[size] = frames[index];
                size++;
                repeatCount = 1;
            }
            // Only the first frame of each step is recorded here. Frames inside a copied or
            // skipped run keep their older positions.
            lastPositions.put(frame, index);
            index = nextIndex;
        }
        StackTraceElement[] result = new StackTraceElement[size];
        System.arraycopy(buffer, start, result, start, result.length);
        return result.length < frames.length ? result : frames;
    }

}
