/*
 * Two calls an overlay implements so its image caches can be flushed and closed.
 */
package unnamed;

/**
 * An editor overlay whose image caches are flushed and closed when the editor is left.
 */
public interface DefaultOverlay {
    void flushCache();

    void closeCache();
}
