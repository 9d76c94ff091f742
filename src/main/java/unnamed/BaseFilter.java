/*
 * Stores one optional listener per event kind and lets subclasses forward events through the
 * protected notify and dispatch methods, passing itself as the source. Each setter replaces the
 * previous listener, and null clears it.
 */
package unnamed;

public abstract class BaseFilter implements Filter {

	private ReadyListener mReady;
	private DrawListener mDraw;
	private ViewportListener mViewportChanged;
	private CoordinateListener mGetCoordinate;
	private PointerListener mListenPointer;

	public final void setReadyListener(ReadyListener listener) {
		mReady = listener;
	}

	protected final void notifyReady() {
		if (mReady != null)
			mReady.onReady(this);
	}

	public final void setViewportListener(ViewportListener listener) {
		mViewportChanged = listener;
	}

	public final void setCoordinateListener(CoordinateListener listener) {
		mGetCoordinate = listener;
	}

	/**
	 * Yields false when no pointer listener is set, otherwise the listener's own boolean answer;
	 * dispatchCoordinate works the same way.
	 */
	protected final boolean dispatchPointer(int x, int y) {
		return mListenPointer != null && mListenPointer.onPointer(this, x, y);
	}

	public final void setPointerListener(PointerListener listener) {
		mListenPointer = listener;
	}

	protected void notifyDraw() {
		if (mDraw != null)
			mDraw.onDraw(this);
	}

	protected final void dispatchViewport(int x, int y, int width, int height) {
		if (mViewportChanged != null)
			mViewportChanged.onViewport(this, x, y, width, height);
	}

	protected final boolean dispatchCoordinate(int x, int y) {
		return mGetCoordinate != null && mGetCoordinate.onCoordinate(this, x, y);
	}

	/**
	 * These three setters ignore their argument, so such listeners are never stored or called.
	 */
	public final void setProgressListener(ProgressListener listener) {}

	public final void setErrorListener(ErrorListener listener) {}

	public final void setStateListener(StateListener listener) {}
}
