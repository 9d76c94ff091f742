/*
 * An empty interface whose type parameter is bounded by Important, annotated as targeting API
 * level 16.
 */
package unnamed;

import android.annotation.TargetApi;

@TargetApi(16)
public interface TargetedBound<T extends Important> {}
