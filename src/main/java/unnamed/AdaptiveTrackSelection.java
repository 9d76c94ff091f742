/*
 * Chooses which format to load next from a bandwidth estimate and the amount of media already
 * buffered. The caller passes in an Evaluation and evaluate updates it in place. On the next call
 * the stored format is read back as the current one. BandwidthEvaluator takes the first format
 * whose order fits the effective bitrate. It then holds back a switch up when too little is
 * buffered, and a switch down when plenty is buffered, so quality does not swing on short
 * bandwidth changes.
 */
package unnamed;

import java.util.List;

/** A bandwidth based adaptive format evaluator. */
public interface AdaptiveTrackSelection {

    /**
     * Result carried between evaluate calls: format is both the previous choice on input and the
     * new choice on output; reason starts at 1 and becomes 3 when the format changes; index
     * receives the queue position found by the switch-up scan.
     */
    final class Evaluation {
        public int reason = 1;
        public OrderedEntry format;
        public int index;

    }

    final class BandwidthEvaluator implements AdaptiveTrackSelection{
        private final BandwidthEstimator bandwidthMeter;
        private final long minDurationForQualityIncreaseUs;
        private final long maxDurationForQualityDecreaseUs;
        private final long minDurationToRetainAfterDiscardUs;
        private final float bandwidthFraction;
        private final int initialBitrate;

        public BandwidthEvaluator(BandwidthEstimator bandwidthMeter){
            this.bandwidthMeter = bandwidthMeter;
            // Used as the effective bitrate when no estimate exists yet; the durations below are
            // 25 s for holding back a switch down and 10 s for allowing a switch up.
            initialBitrate = 800000;
            maxDurationForQualityDecreaseUs = 25000 * 1000L;
            minDurationForQualityIncreaseUs = 10000 * 1000L;
            minDurationToRetainAfterDiscardUs = maxDurationForQualityDecreaseUs;
            bandwidthFraction = 0.75f;


        }
        public void enable() {
        }
        public void disable() {

        }

        public void evaluate(List<? extends BoundedMediaChunk> queue, long playbackPositionUs,
                                 OrderedEntry[] formats, Evaluation evaluation) {
            // Buffered time is the end of the last queued chunk minus the playback position, and 0
            // when nothing is queued.
            long bufferedDurationUs = queue.isEmpty() ? 0
                    : (queue.get(queue.size() - 1).endTimeUs - playbackPositionUs);
            OrderedEntry currentFormat = evaluation.format;
            long bitrateEstimate = ((DefaultBandwidthEstimator)bandwidthMeter).getBitrateEstimate();
            // An estimate of -1 means none is available and 800000 is used; otherwise only 75%
            // counts, e.g. 2,000,000 becomes 1,500,000.
            long effectiveBitrate = bitrateEstimate == -1 ? initialBitrate : (long) (bitrateEstimate
                    * bandwidthFraction);
            OrderedEntry idealFormat = null;
            // The first entry whose order is at or below the effective bitrate wins; if none fits,
            // the last entry is used, and an empty formats array would throw there.
            for(int i=0;i<formats.length;i++) {
                if (formats[i].order <= effectiveBitrate) {
                    idealFormat = formats[i];
                    break;
                }
            }
            if(idealFormat == null)idealFormat = formats[formats.length-1];
            // Both flags stay false when there is no current format, so the first evaluation
            // adopts the ideal format at once.
            boolean isHigher = idealFormat != null && currentFormat != null && idealFormat.order >
                    currentFormat.order;
            boolean isLower = idealFormat != null && currentFormat != null && idealFormat.order <
                    currentFormat.order;
            if (isHigher) {
                // Switching up needs at least 10 s buffered; with 8 s buffered the current format
                // is kept.
                if(bufferedDurationUs >= minDurationForQualityIncreaseUs){
                    if (bufferedDurationUs >= minDurationToRetainAfterDiscardUs) {
                        // The scan starts at 1, so the first queued chunk is never chosen. A chunk
                        // qualifies only if it starts at least 25 s ahead, has a lower order and
                        // lower height than the ideal format, and is under 720 high and 1280 wide.
                        for (int i = 1; i < queue.size();  i++){
                            BoundedMediaChunk thisChunk = queue.get(i);
                            if (thisChunk.startTimeUs - playbackPositionUs >= minDurationToRetainAfterDiscardUs
                                    && thisChunk.format.order < idealFormat.order
                                    && thisChunk.format.height < idealFormat.height
                                    && thisChunk.format.height < 720
                                    && thisChunk.format.width < 1280) {
                                evaluation.index = i;
                                break;
                            }
                        }
                    }
                }else{
                    idealFormat = currentFormat;
                }
            } else if (isLower && queue != null
                    && bufferedDurationUs >= maxDurationForQualityDecreaseUs) {
                idealFormat = currentFormat;
            }
            // Reason is only set on a real change from an existing format; otherwise it keeps
            // whatever value it already had.
            if (currentFormat != null && idealFormat != currentFormat){
                evaluation.reason = 3;
            }
            evaluation.format = idealFormat;
        }

    }


}
