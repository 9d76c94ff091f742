/*
 * Builds a seek table from the data after an MP3 stream's first frame header, then maps times to
 * byte positions and back through two parallel arrays. create reads a frame count for the
 * duration, then a count, a scale and an entry width for the table, and returns null when that
 * data can't be used.
 */
package unnamed;

/**
 * MP3 seeker that maps between times and byte positions using a table of segment sizes read
 * after the first frame header.
 */
/* package */ final class Mp3SeekMap implements Mp3Reader.Seeker {

  /**
   * Parallel arrays: entry i pairs a time with the byte position reached after i table entries.
   */
  private final long[] timesUs;
  private final long[] positions;
  private final long durationUs;

  private Mp3SeekMap(long[] timesUs, long[] positions, long durationUs) {
    this.timesUs = timesUs;
    this.positions = positions;
    this.durationUs = durationUs;
  }

  /**
   * Creates a {@link Mp3SeekMap} from the header data following the first frame header.
   *
   * @param frameHeader The first frame header.
   * @param frame The data in the frame after the first frame header.
   * @param position The position of the first frame header in the containing stream.
   * @param inputLength The length of the stream in bytes, or -1 if the length of the stream is
   *     unknown.
   * @return A {@link Mp3SeekMap} for seeking in the stream, or {@code null} if the header data
   *     can't be used.
   */
  public static Mp3SeekMap create(FrameHeader frameHeader, ByteReader frame,
      long position, long inputLength) {
    // Skips 10 bytes before the frame count; a count of zero or less yields no seeker.
    frame.skip(10);
    int numFrames = frame.readInt();
    if (numFrames <= 0) {
      return null;
    }
    int sampleRate = frameHeader.sampleRate;
    // Frames times 1152 samples (576 below 32000 Hz), over the sample rate: 100 frames at 44100 Hz
    // give 2612244 us.
    long durationUs = MathUtil.scaleLargeTimestamp(numFrames,
        1000000L * (sampleRate >= 32000 ? 1152 : 576), sampleRate);

    int encoderDelay = frame.readUnsignedShort();
    int encoderPadding = frame.readUnsignedShort();
    int seekHeader = frame.readUnsignedShort();
    frame.skip(2);

    long dataEndPosition = position + frameHeader.dataOffset;
    // The value read as encoderDelay sets the entry count, plus a zero-time entry at the data
    // start; 0 leaves only that entry and skips the loop's division.
    long[] timesUs = new long[encoderDelay + 1];
    long[] positions = new long[encoderDelay + 1];
    timesUs[0] = 0L;
    positions[0] = dataEndPosition;
    for (int i = 1; i < timesUs.length; i++) {
      // seekHeader gives the byte width of each table entry
      int segmentSize;
      switch (seekHeader) {
        case 1:
          segmentSize = frame.readUnsignedByte();
          break;
        case 2:
          segmentSize = frame.readUnsignedShort();
          break;
        case 3:
          segmentSize = frame.readUnsignedInt24();
          break;
        case 4:
          segmentSize = frame.readUnsignedIntToInt();
          break;
        default:
          return null;
      }
      // Each entry is scaled by encoderPadding, and times are spread evenly, so 4 entries fall at
      // quarters of the duration; positions are capped at the known length.
      dataEndPosition += segmentSize * encoderPadding;
      timesUs[i] = i * durationUs / encoderDelay;
      positions[i] = inputLength == -1L ? dataEndPosition
          : Math.min(inputLength, dataEndPosition);
    }

    return new Mp3SeekMap(timesUs, positions, durationUs);
  }

  @Override
  public long getPosition(long timeUs) {
    // Returns the position paired with the entry that binarySearchFloor picks from timesUs;
    // getTimeUs does the reverse over positions.
    int segmentIndex = MathUtil.binarySearchFloor(timesUs, timeUs, true, true);
    return positions[segmentIndex];
  }

  @Override
  public long getDurationUs() {
    return durationUs;
  }

  @Override
  public long getTimeUs(long position) {
    int segmentIndex = MathUtil.binarySearchFloor(positions, position, true, true);
    return timesUs[segmentIndex];
  }

  @Override
  public boolean isSeekable() {
    return true;
  }

}
