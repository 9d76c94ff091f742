/*
 * Forwards each analytics event, with its name and parameter bundle, to the connector tagged with
 * the fixed string "clx".
 */
package unnamed;

import android.os.Bundle;

public class FirebaseEventLogger implements AnalyticsEventLogger {
    private final AnalyticsConnector analytics;

    public FirebaseEventLogger(AnalyticsConnector analytics) {
        this.analytics = analytics;
    }

    @Override
    public void logEvent(String name, Bundle params) {
        ((AnalyticsConnectorImpl) analytics).logEvent("clx", name, params);
    }
}
