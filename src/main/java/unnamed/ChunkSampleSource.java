/*
 * Feeds one track's samples to a reader from chunks chosen by a SampleChunkSource. evaluateChunks
 * asks the source for the next chunk, given the queued chunks and a position. startLoading
 * attaches each media chunk to the shared sampleQueue and starts it on the Loader, and the
 * callbacks b(Loadable), a(Loadable, IOException) and a(Loadable) lead back into updateLoading for
 * the next round. The read method a(int, long, ...) trims mediaChunks from the front and takes
 * samples from sampleQueue. The state field moves from disabled to registered (e), prepared
 * (b(long)) and enabled (a(int, long)), back to prepared (c) and to disabled (release). Most entry
 * points first pass a test of that state to c.e.
 */
package unnamed;

import android.os.Handler;
import android.os.SystemClock;

import com.google.android.exoplayer.DefaultLoadControl;
import com.google.android.exoplayer.LoadControl;
import com.google.android.exoplayer.MediaFormat;
import com.google.android.exoplayer.MediaFormatHolder;
import com.google.android.exoplayer.SampleHolder;
import com.google.android.exoplayer.SampleSource;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ChunkSampleSource implements SampleSource, SampleSource.SampleSourceReader, Loader.LoadCallback {

  public interface EventListener extends SourceEventListener {

  }

  /**
   * The stored exception is rethrown by b() only when the count is above this value, so with 3 it
   * is rethrown from the fourth consecutive error on.
   */
  private static final int DEFAULT_MIN_LOADABLE_RETRY_COUNT = 3;

  /**
   * Stored in pendingResetPositionUs when no restart is queued; isPendingReset compares against
   * it.
   */
  private static final long NO_RESET_PENDING = Long.MIN_VALUE;

  /**
   * These values are only compared for equality, never ordered.
   */
  protected static final int TRACK_STATE_DISABLED = 0;
  protected static final int TRACK_STATE_REGISTERED = 1;
  protected static final int TRACK_STATE_PREPARED = 2;
  protected static final int TRACK_STATE_ENABLED = 3;

  protected final SampleQueue sampleQueue;
  private final ChunkSource chunkSource;
  private final ChunkHolder chunkHolder;
  /**
   * Media chunks whose samples feed sampleQueue, oldest first: a(int, long, ...) and a(long)
   * remove from the front, and discardDownstreamFrom removes from the back.
   */
  private final LinkedList<MediaChunk> mediaChunks;
  /**
   * A view backed by mediaChunks, so it tracks every change, handed to the chunk source so it can
   * read the queue but not modify it.
   */
  private final List<MediaChunk> readOnlyMediaChunks;
  private final LoadControl control;
  private final int eventSourceId;
  private final int minLoadableRetryCount;
  private final Handler eventHandler;
  final int trackIndex;
  final EventListener eventListener;

  private int state;
  private boolean loadingFinished;
  /**
   * Position loading must restart from; while set, reads return -2, and getNextLoadPositionUs and
   * a() report this value.
   */
  private long pendingResetPositionUs;

  private MediaFormat format;
  private DrmKeyStore drmKeyStore;
  private int enableCount;
  private long downstreamPositionUs;
  /**
   * Time of the last evaluateChunks run inside updateLoading; after more than 2000 ms the chunks
   * are evaluated again even when a chunk is already queued.
   */
  private long lastPerformedBufferOperation;

  /**
   * Backoff state for the chunk in chunkHolder.b: the last error, how many errors in a row and
   * when the last one happened.
   */
  private IOException currentLoadableException;
  private int currentLoadableExceptionCount;
  private long currentLoadableExceptionTimestamp;
  private long currentLoadStartTimeMs;
  private OrderedEntry lastTrackKey;

  private Loader loader;

  /**
   * Set by a seek; b(int) then returns seekPositionUs once and clears it, and until then reads
   * return -2.
   */
  private boolean notifyReset;
  private long seekPositionUs;

  public ChunkSampleSource(ChunkSource chunkSource, LoadControl control, int eventSourceId,
      Handler eventHandler, EventListener eventListener, int trackIndex) {
    this.chunkSource = chunkSource;
    this.control = control;
    this.eventSourceId = eventSourceId;
    this.eventHandler = eventHandler;
    this.eventListener = eventListener;
    this.trackIndex = trackIndex;
    this.minLoadableRetryCount = DEFAULT_MIN_LOADABLE_RETRY_COUNT;
    chunkHolder = new ChunkHolder();
    mediaChunks = new LinkedList<>();
    readOnlyMediaChunks = Collections.unmodifiableList(mediaChunks);
    // The constructor casts control to DefaultLoadControl here and in later calls, so any other
    // LoadControl fails with a ClassCastException.
    sampleQueue = new SampleQueue(((DefaultLoadControl) control).a());
    state = TRACK_STATE_DISABLED;
    pendingResetPositionUs = NO_RESET_PENDING;
  }

  private void clearCurrentLoadableException() {
    currentLoadableException = null;
    currentLoadableExceptionCount = 0;
  }

  /**
   * Resets c and sets a to the current queue size before asking the source, so if the source
   * leaves a unchanged the following discardDownstreamFrom(chunkHolder.a) removes nothing. The
   * position passed is the pending reset target if there is one, else the reader's position.
   */
  private void evaluateChunks() {
    chunkHolder.c = false;
    chunkHolder.a = readOnlyMediaChunks.size();
    ((SampleChunkSource) chunkSource).getChunkOperation(readOnlyMediaChunks, isPendingReset() ? pendingResetPositionUs
        : downstreamPositionUs, chunkHolder);
    loadingFinished = chunkHolder.c;
  }

  /**
   * Returns the pending reset target, -1 once loading is finished, or else the g of the last
   * queued chunk, the value startLoading reports as its media end time; that last case needs
   * mediaChunks to be non-empty, or getLast throws.
   */
  private long getNextLoadPositionUs() {
    if (isPendingReset()) {
      return pendingResetPositionUs;
    } else {
      return loadingFinished ? -1 : mediaChunks.getLast().g;
    }
  }

  private boolean isPendingReset() {
    return pendingResetPositionUs != NO_RESET_PENDING;
  }

  /**
   * When loader.b() is true, only loader.a() is called and the queue is left as it is; a(Loadable)
   * holds the matching clearing and restart. Otherwise everything buffered is dropped at once and
   * loading resumes from positionUs.
   */
  private void restartFrom(long positionUs) {
    pendingResetPositionUs = positionUs;
    loadingFinished = false;
    if (loader.b()) {
      loader.a();
    } else {
      sampleQueue.a();
      mediaChunks.clear();
      clearCurrentLoadable();
      updateLoading();
    }
  }

  /**
   * Starts whatever chunk evaluateChunks left in chunkHolder.b and stamps the start time that
   * b(Loadable) uses for the load duration.
   */
  private void startLoading() {
    Chunk loadable = chunkHolder.b;
    if (loadable == null) {
      // Nothing to load.
      return;
    }

    currentLoadStartTimeMs = SystemClock.elapsedRealtime();
    if (loadable instanceof MediaChunk) {
      MediaChunk mediaChunk = (MediaChunk) loadable;
      mediaChunk.a(sampleQueue);
      mediaChunks.add(mediaChunk);
      // The first media chunk queued after a reset ends the reset, so reads and a() stop returning
      // the reset state.
      if (isPendingReset()) {
        pendingResetPositionUs = NO_RESET_PENDING;
      }
      notifyLoadStarted(mediaChunk.d.e, mediaChunk.a, mediaChunk.b, mediaChunk.c, mediaChunk.f,
          mediaChunk.g);
    } else {
      notifyLoadStarted(loadable.d.e, loadable.a, loadable.b, loadable.c, -1, -1);
    }
    loader.a(loadable, this);
  }

  /**
   * Works in three steps: it evaluates chunks again when idle and either nothing is queued while
   * more can be loaded or 2000 ms have passed; it asks the load control whether to load; then it
   * retries after a backoff or starts a new load.
   */
  private void updateLoading() {
    long now = SystemClock.elapsedRealtime();
    long nextLoadPositionUs = getNextLoadPositionUs();
    boolean isBackedOff = currentLoadableException != null;
    boolean loadingOrBackedOff = loader.b() || isBackedOff;

    if (!loadingOrBackedOff
        && ((chunkHolder.b == null && nextLoadPositionUs != -1) || (now - lastPerformedBufferOperation > 2000))) {
      lastPerformedBufferOperation = now;
      evaluateChunks();
      boolean chunksDiscarded = discardDownstreamFrom(chunkHolder.a);
      if (chunkHolder.b == null) {
        // Nothing left to load.
        nextLoadPositionUs = -1;
      } else if (chunksDiscarded) {
        // Chunks were discarded, so the next load position has moved.
        nextLoadPositionUs = getNextLoadPositionUs();
      }
    }
    // The control sees this track's read and next load positions and whether it is busy; its
    // answer only matters in the final else branch.
    boolean nextLoader = ((DefaultLoadControl) control).a(
        this, downstreamPositionUs, nextLoadPositionUs, loadingOrBackedOff);

    if (isBackedOff) {
      long elapsedMillis = now - currentLoadableExceptionTimestamp;
      // Retry delay grows by one second per error, up to five seconds.
      if (elapsedMillis >= Math.min((currentLoadableExceptionCount - 1L) * 1000L, 5000L)) {
        currentLoadableException = null;
        Chunk loadable = chunkHolder.b;
        // For a non-media chunk the source is asked again; the same chunk is reloaded, or it is
        // reported as discarded and the newly chosen chunk is started.
        if (!(loadable instanceof MediaChunk)) {
          evaluateChunks();
          discardDownstreamFrom(chunkHolder.a);
          if (chunkHolder.b == loadable) {
            loader.a(loadable, this);
          } else {
            notifyUpstreamDiscarded(loadable.c());
            startLoading();
          }
        } else {
          MediaChunk mediaChunk = (MediaChunk) loadable;
          // A failing chunk at the head has nothing queued before it, so it is simply loaded
          // again.
          if (mediaChunk == mediaChunks.getFirst()) {
            // The current loadable is the first in the queue. Load it again.
            loader.a(loadable, this);
          } else {
            // Take the current loadable off the end of the queue while evaluating.
            MediaChunk removed = mediaChunks.removeLast();
            // startLoading appended the failing chunk last, so removeLast must return that same
            // chunk; c.e is given that comparison.
            androidx.core.app.c.e(loadable == removed);
            evaluateChunks();
            // It is put back after evaluating, so a was computed without it; if the source picked
            // a different chunk, discardDownstreamFrom below is sure to remove it.
            mediaChunks.add(removed);
            if (chunkHolder.b == loadable) {
              loader.a(loadable, this);
            } else {
              notifyUpstreamDiscarded(loadable.c());
              discardDownstreamFrom(chunkHolder.a);
              // Resets the error count, so the replacement chunk starts its retry budget at zero.
              clearCurrentLoadableException();
              startLoading();
            }
          }
        }
      }
    } else if (!loader.b() && nextLoader) {
      // Reached only when there is no backoff, the loader is idle and the control agrees;
      // startLoading still does nothing if chunkHolder.b is null.
      startLoading();
    }
  }

  @Override
  public int d() {
    androidx.core.app.c.e(state == TRACK_STATE_PREPARED || state == TRACK_STATE_ENABLED);
    return ((SampleChunkSource) chunkSource).getTrackCount();
  }

  @Override
  public MediaFormat d(int track) {
    androidx.core.app.c.e(state == TRACK_STATE_PREPARED || state == TRACK_STATE_ENABLED);
    return ((SampleChunkSource) chunkSource).getFormat(track);
  }

  @Override
  public SampleSource.SampleSourceReader e() {
    androidx.core.app.c.e(state == TRACK_STATE_DISABLED);
    state = TRACK_STATE_REGISTERED;
    return this;
  }

  @Override
  public boolean b(long positionUs) {
    androidx.core.app.c.e(state == TRACK_STATE_REGISTERED || state == TRACK_STATE_PREPARED);
    if (state == TRACK_STATE_PREPARED) {
      return true;
    }
    if (!((SampleChunkSource) chunkSource).prepare()) {
      return false;
    }
    if (((SampleChunkSource) chunkSource).getTrackCount() > 0) {
      loader = new Loader(StringUtils.newBuilder("Loader:")
          .append(((SampleChunkSource) chunkSource).getFormat(0).c).toString());
    }
    state = TRACK_STATE_PREPARED;
    return true;
  }

  @Override
  public void c(int track) {
    androidx.core.app.c.e(state == TRACK_STATE_ENABLED);
    androidx.core.app.c.e(--enableCount == 0);
    state = TRACK_STATE_PREPARED;
    try {
      ((SampleChunkSource) chunkSource).disable(mediaChunks);
    } finally {
      ((DefaultLoadControl) control).a(this);
      if (loader.b()) {
        loader.a();
      } else {
        sampleQueue.a();
        mediaChunks.clear();
        clearCurrentLoadable();
        ((DefaultLoadControl) control).b();
      }
    }
  }

  @Override
  public void a(int track, long positionUs) {
    androidx.core.app.c.e(state == TRACK_STATE_PREPARED);
    androidx.core.app.c.e(enableCount++ == 0);
    state = TRACK_STATE_ENABLED;
    ((SampleChunkSource) chunkSource).enable(track);
    ((DefaultLoadControl) control).a(this, eventSourceId);
    lastTrackKey = null;
    format = null;
    drmKeyStore = null;
    this.downstreamPositionUs = positionUs;
    this.seekPositionUs = positionUs;
    notifyReset = false;
    restartFrom(positionUs);
  }

  @Override
  public boolean b(int track, long positionUs) {
    androidx.core.app.c.e(state == TRACK_STATE_ENABLED);
    downstreamPositionUs = positionUs;

    ((SampleChunkSource) chunkSource).continueBuffering(positionUs);
    updateLoading();
    // True when loading is finished or sampleQueue.g() is false, the same test that reads use for
    // haveSamples.
    return loadingFinished || !sampleQueue.g();
  }

  @Override
  public long b(int track) {
    if (notifyReset) {
      notifyReset = false;
      return seekPositionUs;
    }
    return Long.MIN_VALUE;
  }

  @Override
  public void a(Loader.Loadable loadable, IOException e) {
    currentLoadableException = e;
    currentLoadableExceptionCount++;
    currentLoadableExceptionTimestamp = SystemClock.elapsedRealtime();
    if (eventHandler != null && eventListener != null) {
      eventHandler.post(new LoadErrorRunnable(this, e));
    }
    ((SampleChunkSource) chunkSource).onChunkLoadError(chunkHolder.b, e);
    updateLoading();
  }

  @Override
  public void b(Loader.Loadable loadable) {
    long now = SystemClock.elapsedRealtime();
    long loadDurationMs = now - currentLoadStartTimeMs;

    Chunk loadable2 = chunkHolder.b;
    ((SampleChunkSource) chunkSource).onChunkLoadCompleted(loadable2);
    if (loadable2 instanceof MediaChunk) {
      MediaChunk mediaChunk = (MediaChunk) loadable2;
      notifyLoadCompleted(loadable2.c(), mediaChunk.a, mediaChunk.b, mediaChunk.c, mediaChunk.f, mediaChunk.g,
          now, loadDurationMs);
    } else {
      notifyLoadCompleted(loadable2.c(), loadable2.a, loadable2.b, loadable2.c, -1, -1,
          now, loadDurationMs);
    }
    clearCurrentLoadable();
    updateLoading();
  }

  @Override
  public void a(Loader.Loadable loadable) {
    notifyUpstreamDiscarded(chunkHolder.b.c());
    clearCurrentLoadable();
    if (state == TRACK_STATE_ENABLED) {
      restartFrom(pendingResetPositionUs);
    } else {
      sampleQueue.a();
      mediaChunks.clear();
      clearCurrentLoadable();
      ((DefaultLoadControl) control).b();
    }
  }

  @Override
  public void release() {
    androidx.core.app.c.e(state != TRACK_STATE_ENABLED);
    if (loader != null) {
      loader.a(null);
      loader = null;
    }
    state = TRACK_STATE_DISABLED;
  }

  // Internal stuff.

  private void clearCurrentLoadable() {
    // Also clears the error state, so an old backoff never delays the next chunk.
    chunkHolder.b = null;
    currentLoadableException = null;
    currentLoadableExceptionCount = 0;
  }

  /**
   * Drops media chunks from the end of the queue until only queueLength remain.
   *
   * @return whether any chunk was discarded
   */
  private boolean discardDownstreamFrom(int queueLength) {
    // Example: with 5 chunks and queueLength 3, chunks 5 and 4 are removed, the event spans chunk
    // 4's f to chunk 5's g, and sampleQueue.a is given chunk 4's e(). Any removal also makes
    // loadingFinished false again.
    if (mediaChunks.size() <= queueLength) {
      return false;
    }
    long endTimeUs = mediaChunks.getLast().g;
    MediaChunk removed = null;
    long startTimeUs = 0;
    while (mediaChunks.size() > queueLength) {
      removed = mediaChunks.removeLast();
      startTimeUs = removed.f;
      loadingFinished = false;
    }
    sampleQueue.a(removed.e());
    if (eventHandler != null && eventListener != null) {
      eventHandler.post(new UpstreamDiscardedRunnable(this, startTimeUs, endTimeUs));
    }
    return true;
  }

  /**
   * Times are turned into milliseconds on the handler thread; the -1 that non-media chunks pass
   * arrives as 0, because -1 / 1000 truncates to 0.
   */
  private void notifyLoadStarted(final long dataSpac, final int type, final int trackSelectionReason,
      final OrderedEntry formatId, final long mediaStartTimeUs,
      final long mediaEndTimeUs) {
    if (eventHandler != null && eventListener != null) {
      eventHandler.post(new Runnable()	{
        @Override
        public void run() {
          ((ChunkLoadListener) eventListener).onLoadStarted(
              trackIndex, dataSpac, type, trackSelectionReason, formatId, usToMs(mediaStartTimeUs),
              usToMs(mediaEndTimeUs));
        }
      });
    }
  }
  private void notifyLoadCompleted(final long dataSpac, final int type, final int trackSelectionReason,
      final OrderedEntry formatId, final long mediaStartTimeUs,
      final long mediaEndTimeUs, final long elapsedRealtimeMs, final long loadDurationMs) {
    if (eventHandler != null && eventListener != null) {
      eventHandler.post(new Runnable()	{
        @Override
        public void run() {
          ((ChunkLoadListener) eventListener).onLoadCompleted(
              trackIndex, dataSpac, type, trackSelectionReason, formatId, usToMs(mediaStartTimeUs),
              usToMs(mediaEndTimeUs), elapsedRealtimeMs, loadDurationMs);
        }
      });
    }
  }

  protected final long usToMs(long timeUs) {
    // Integer division truncates toward zero, so 1999 µs gives 1 ms and -1500 µs gives -1 ms.
    return timeUs / 1000;
  }

  /**
   * Unlike the other events, the time is passed on in microseconds without conversion.
   */
  private void notifyUpstreamDiscarded(final long mediaEndTimeUs) {
    if (eventHandler != null && eventListener != null) {
      eventHandler.post(new Runnable()	{
        @Override
        public void run() {
          ((ChunkLoadListener) eventListener).onUpstreamDiscarded(trackIndex, mediaEndTimeUs);
        }
      });
    }
  }

  @Override
  public long a() {
    androidx.core.app.c.e(state == TRACK_STATE_ENABLED);
    if (isPendingReset()) {
      return pendingResetPositionUs;
    } else if (loadingFinished) {
      return -3;
    } else {
      long largestParsedTimestampUs = sampleQueue.c();
      return largestParsedTimestampUs == Long.MIN_VALUE ? downstreamPositionUs : largestParsedTimestampUs;
    }
  }

  @Override
  public int a(int track, long positionUs, MediaFormatHolder formatHolder,
               SampleHolder sampleHolder) {
    androidx.core.app.c.e(state == TRACK_STATE_ENABLED);
    downstreamPositionUs = positionUs;
    // While a reset is pending or a seek has not yet been reported through b(int), it returns -2
    // without touching the queue.
    if (notifyReset || isPendingReset()) {
      return -2;
    }
    boolean haveSamples = !sampleQueue.g();

    MediaChunk currentChunk = mediaChunks.getFirst();
    // The last chunk is never removed here; getFirst above requires at least one queued chunk.
    while (haveSamples && mediaChunks.size() > 1
        && mediaChunks.get(1).e() <= sampleQueue.d()) {
      mediaChunks.removeFirst();
      currentChunk = mediaChunks.getFirst();
    }
    OrderedEntry trackKey = currentChunk.c;
    // lastTrackKey is null after enable, so the first read always posts this event.
    if (!trackKey.equals(lastTrackKey)) {
      final int trackType = currentChunk.b;
      final long trackStartTimeUs = currentChunk.f;
      if (eventHandler != null && eventListener != null) {
        eventHandler.post(new DownstreamFormatRunnable(this, trackKey, trackType, trackStartTimeUs));
      }
    }
    lastTrackKey = trackKey;

    // The format check also runs with no samples when the chunk's i is true.
    if (haveSamples || currentChunk.i) {
      MediaFormat format = currentChunk.f();
      DrmKeyStore drmKeyStore = currentChunk.d();
      // Example: on the first read after enable this.format is null, so equals fails and -4 is
      // returned; the values are cached, so the next call goes on to the samples.
      if (!format.equals(this.format) || !ObjectUtils.areEqual(this.drmKeyStore, drmKeyStore)) {
        formatHolder.a = format;
        formatHolder.b = drmKeyStore;
        this.format = format;
        this.drmKeyStore = drmKeyStore;
        return -4;
      }
      this.format = format;
      this.drmKeyStore = drmKeyStore;
    }

    if (!haveSamples) {
      return loadingFinished ? -1 : -2;
    }

    // -3 with a sample when sampleQueue.a fills sampleHolder, and -2 otherwise.
    if (sampleQueue.a(sampleHolder)) {
      // Samples before the seek position are only decoded, not rendered.
      boolean decodeOnly = sampleHolder.e < seekPositionUs;
      // Example: after a seek to 5,000,000 µs, a sample at 4,960,000 µs gets 134217728 ORed into
      // its d.
      sampleHolder.d |= decodeOnly ? 134217728 : 0;
      return -3;
    }

    return -2;
  }

  @Override
  public void a(long positionUs) {
    androidx.core.app.c.e(state == TRACK_STATE_ENABLED);
    // Compared with the pending target if there is one, so seeking again to the same target
    // returns early without setting notifyReset.
    long currentPositionUs = isPendingReset() ? pendingResetPositionUs : downstreamPositionUs;
    downstreamPositionUs = positionUs;
    seekPositionUs = positionUs;
    if (currentPositionUs == positionUs) {
      return;
    }

    // If sampleQueue.b accepts the position, the buffer is kept and only the chunks already read
    // past are trimmed; otherwise everything restarts from positionUs.
    if (!isPendingReset() && sampleQueue.b(positionUs)) {
      // Seeking inside the buffer: drop the chunks that were already read past.
      boolean haveSamples = !sampleQueue.g();
      while (haveSamples && mediaChunks.size() > 1
          && mediaChunks.get(1).e() <= sampleQueue.d()) {
        mediaChunks.removeFirst();
      }
    } else {
      restartFrom(positionUs);
    }
    notifyReset = true;
  }

  @Override
  public void b() {
    try {
      // Stays silent until the error count passes minLoadableRetryCount; the source's own error is
      // checked only when no chunk is queued.
      if (currentLoadableException != null && currentLoadableExceptionCount > minLoadableRetryCount) {
        throw currentLoadableException;
      }
      if (chunkHolder.b == null) {
        ((SampleChunkSource) chunkSource).maybeThrowError();
      }
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
    // Throws a checked exception without declaring it in the method signature.
    throw (T) t;
  }
}
