/*
 * Single-method callback through which touch handling asks for a fresh canvas render.
 */
package unnamed;

/**
 * Told by LightFxTouchController after each touch that the canvas needs a new render with the
 * given flags (64: only the current filter's parameters changed).
 */
public interface VnListener {
    void setEditLayoutProgress(int flags);
}
