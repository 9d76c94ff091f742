/*
 * Single callback taking the item and its new state byte, 0 to 3.
 */
package unnamed;

/**
 * Told on the main thread when a downloadable item changes state (see EffectManager).
 */
public interface EffectSelectionListener {
    void onStateChanged(EffectInfo2 item, byte state);
}
