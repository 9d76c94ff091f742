package unnamed;

/**
 * Estimates a position in a stream from which data can be provided.
 */
final class PositionEstimator {

    private final PageHeaderParser.PageHeader frameInfo = new PageHeaderParser.PageHeader();
    private final ByteReader buffer = new ByteReader(282);
    private long startTimeUs = -1;
    private long timeScale;

    public void setRange(long totalSamples, long firstPayloadPageSize) {
        androidx.core.app.c.a(totalSamples > 0 && firstPayloadPageSize > 0);
        this.startTimeUs = totalSamples;
        this.timeScale = firstPayloadPageSize;
    }

    /**
     * Returns -1 if the current page of the input is the target page, else the estimated position
     * to continue reading from.
     */
    public long getPosition(long targetGranule, ExtractorInput input) {
        androidx.core.app.c.e(startTimeUs != -1 && timeScale != 0);
        PageHeaderParser.readPageHeader(input, this.frameInfo, buffer, false);
        // Positive when the target lies beyond this page's granule.
        long currentGranule = targetGranule - this.frameInfo.granulePosition;
        // A gap of up to 72000 counts as the target page. The peek position is reset before
        // returning -1.
        if (currentGranule > 0 && currentGranule <= 72000) {
            ((BufferedExtractorInput)input).resetPeekPosition();
            return -1;
        } else {
            int base = 1;
            // When the target is at or before this page, it backs up two page lengths instead of
            // one.
            if (currentGranule <= 0) base = 2;
            PageHeaderParser.PageHeader header = this.frameInfo;
            long seekDistance = base * (header.headerSize + header.bodySize);
            BufferedExtractorInput bufferedInput = (BufferedExtractorInput) input;
            long position = bufferedInput.getPosition() - seekDistance;
            // Example: position 10000, page length 500, gap 144000, setRange values 1000 and 48
            // give 9500 + 3000000 = 3009500.
            return position + currentGranule * startTimeUs / timeScale;
        }
    }

}
