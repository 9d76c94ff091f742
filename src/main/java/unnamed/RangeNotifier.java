/*
 * A Runnable that, when run, passes the owning Timeline's index and its converted start and end
 * offsets to the listener's onDroppedFrames.
 */
package unnamed;

class RangeNotifier implements Runnable {
	final Timeline owner;
	final long startOffset, endOffset;

	RangeNotifier(Timeline t, long start, long end) {
		owner = t;
		startOffset = start;
		endOffset = end;
	}

	@Override
	public void run() {
		((MediaEventListener) owner.listener).onDroppedFrames(
			owner.index,
			owner.convertOffset(startOffset),
			owner.convertOffset(endOffset)
		);
	}
}
