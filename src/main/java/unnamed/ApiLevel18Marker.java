package unnamed;

import android.annotation.TargetApi;

/**
 * Marker interface targeting API level 18.
 */
@TargetApi(18)
public interface ApiLevel18Marker {}
