/*
 * Builds a new DataFetcher on every get call from the current values of three providers: a
 * Context, a name and a size. The Integer size is unboxed, so a null size throws.
 */
package unnamed;

import android.content.Context;

import javax.inject.Provider;

public final class ConfiguredFactory implements Factory {
    private final Provider<Context> contextProvider;
    private final Provider<String> nameProvider;
    private final Provider<Integer> sizeProvider;

    public ConfiguredFactory(Provider<Context> contextProvider, Provider<String> nameProvider, Provider<Integer> sizeProvider) {
        this.contextProvider = contextProvider;
        this.nameProvider = nameProvider;
        this.sizeProvider = sizeProvider;
    }

    @Override
    public Object get() {
        return new DataFetcher(contextProvider.get(), nameProvider.get(), sizeProvider.get().intValue());
    }
}
