package unnamed;

import com.google.android.exoplayer.MediaFormat;

import java.io.EOFException;
import java.io.IOException;

/**
 * A {@link MediaChunk} which loads a media stream whose elements are extracted from a container
 * by an {@link Extractor}.
 */
public class MediaExtractorTrack extends MediaChunk implements Extractor.Listener {

  private final Extractor extractor;
  private final long timeOffsetUs;

  private MediaFormat mediaFormat;
  private DrmKeyStore drmInitData;

  private final int width;
  private final int height;

  /**
   * Volatile because cancelLoad and getBytesLoaded may run on a thread other than the one running
   * load.
   */
  private volatile int bytesLoaded;
  private volatile boolean canceled;

  /**
   * @param dataSource A {@link DataSource} for loading the data.
   * @param dataSpec Defines the data to be loaded.
   * @param mediaFormat The format of the track to which this chunk belongs, or null.
   * @param startTimeUs The start time of the media contained by the chunk, in microseconds.
   * @param endTimeUs The end time of the media contained by the chunk, in microseconds.
   * @param chunkIndex The index of the chunk.
   * @param timeOffsetUs An offset to add to the sample timestamps parsed by the extractor.
   * @param extractor The extractor that will be used to extract the samples.
   */
  public MediaExtractorTrack(DataSource dataSource, DataSpec dataSpec, int trigger,
      OrderedEntry format, long startTimeUs, long endTimeUs, int chunkIndex,
      long timeOffsetUs, Extractor extractor, MediaFormat mediaFormat,
      int width, int height, DrmKeyStore drmInitData, boolean isMediaFormatFinal,
      int parentId) {
    super(dataSource, dataSpec, trigger, format, startTimeUs, endTimeUs, chunkIndex,
        isMediaFormatFinal, parentId);
    this.extractor = extractor;
    this.timeOffsetUs = timeOffsetUs;
    this.width = width;
    this.height = height;
    this.mediaFormat = adjustFormat(mediaFormat, timeOffsetUs, width, height);
    this.drmInitData = drmInitData;
  }

  /**
   * Sets the drm initialization data.
   *
   * @param drmInitData The initialization data to set.
   */
  public final void setDrmInitData(DrmKeyStore drmInitData) {
    this.drmInitData = drmInitData;
  }

  @Override
  public final boolean isLoadCanceled() {
    return canceled;
  }

  @Override
  public final long getBytesLoaded() {
    return bytesLoaded;
  }

  @Override
  public final void cancelLoad() {
    canceled = true;
  }

  @Override
  public final DrmKeyStore getDrmInitData() {
    return drmInitData;
  }

  @Override
  public final MediaFormat getMediaFormat() {
    return mediaFormat;
  }

  @Override
  public final void setMediaFormat(MediaFormat mediaFormat) {
    // Formats set later get the same offset and size adjustment as the one given to the
    // constructor.
    this.mediaFormat = adjustFormat(mediaFormat, timeOffsetUs, width, height);
  }

  public final void onSeekMap(SeekMap seekMap) {/*Do nothing*/}

  @Override
  public final int readData(ExtractorInput input, int length, boolean allowEndOfStream)
      throws EOFException {
    return getOutput().readData(input, length, allowEndOfStream);
  }

  @Override
  public final void appendData(ByteReader buffer, int length) {
    getOutput().appendData(buffer, length);
  }

  @Override
  public final void commitSample(long timeUs, int flags, int cryptoData, int offset,
      byte[] encryptionKey) {
    // Every sample is shifted by the same offset: parsed 500,000 us plus an offset of 2,000,000 us
    // gives 2,500,000 us.
    getOutput().commitSample(timeOffsetUs + timeUs, flags, cryptoData, offset,
        encryptionKey);
  }

  @Override
  public final void load() throws com.google.android.exoplayer.z, EOFException,
      FileDataSource.FileDataSourceException, HttpDataSource.HttpDataSourceException,
      AssetDataSource.AssetDataSourceException, ContentDataSource.ContentDataSourceException {
    // A retried load resumes after the bytes already consumed rather than restarting the chunk.
    DataSpec loadDataSpec = Util.getRemainderDataSpec(dataSpec, bytesLoaded);
    try {
      // Create and open the input.
      BufferedExtractorInput input =
          new BufferedExtractorInput(dataSource, loadDataSpec.position,
              dataSource.open(loadDataSpec));
      // Initialize only on the first attempt; a resumed load keeps the extractor's existing state.
      if (bytesLoaded == 0) {
        // This is the first time we're loading any data for this extractor, so configure it.
        extractor.init(this);
      }

      // Load and parse the stream.
      int result = 0;
      try {
        // Any nonzero result from the extractor ends the loop; cancelLoad is noticed only between
        // reads.
        while (result == 0 && !canceled) {
          result = extractor.read(input);
        }
      } finally {
        // Updated in finally so progress survives a failed read. Position is absolute: start 1000,
        // end 5000 gives 4000. The int cast limits a chunk to about 2 GiB.
        bytesLoaded = (int) (input.getPosition() - dataSpec.position);
      }
    } finally {
      if (dataSource != null) {
        try {
          // Close failures are ignored so they never replace an exception from the read loop.
          dataSource.close();
        } catch (IOException e) {
          // Ignore.
        }
      }
    }
  }

  /**
   * Adjusts the source format by the time offset and the given width and height.
   *
   * @param format The {@link MediaFormat} to adjust, or null.
   * @return The adjusted {@link MediaFormat}, or null if the given format was null.
   */
  private static MediaFormat adjustFormat(MediaFormat format,
      long timeOffsetUs, int width, int height) {
    if (format == null) {
      return null;
    }
    // A zero offset leaves the format unchanged, and Long.MAX_VALUE in x is never shifted.
    if (timeOffsetUs != 0 && format.x != Long.MAX_VALUE) {
      format = format.b(format.x + timeOffsetUs);
    }
    // -1 for both width and height keeps the format's own size.
    if (width != -1 || height != -1) {
      format = format.b(width, height);
    }
    return format;
  }
}
