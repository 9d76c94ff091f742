/*
 * Wraps one Bundle and returns this from each put so calls chain. build returns that same Bundle,
 * so later puts still change it.
 */
package unnamed;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * Fills a Bundle in chained calls.
 */
public class BundleBuilder {

    private final Bundle bundle = new Bundle();

    public BundleBuilder putInt(String key, int value) {
        bundle.putInt(key, value);
        return this;
    }

    public BundleBuilder putStringArrayList(String key, ArrayList<String> value) {
        bundle.putStringArrayList(key, value);
        return this;
    }

    public Bundle build() {
        return bundle;
    }
}
