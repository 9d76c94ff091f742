/*
 * Two lookups keyed by the same time value, one for colour params and one for the effect.
 */
package unnamed;

/**
 * What a GlitchEffectFilter draws at a time (in milliseconds): the colour filter's params and the
 * glitch effect id, 0 for none.
 */
public interface EffectSource {
    FilterParams getParams(long time);

    int getEffectType(long time);
}
