/*
 * Singleton Factory whose get builds a new ProvidedValue on each call and passes it through
 * TextureUtils.checkNotNull before returning it.
 */
package unnamed;

public final class NonNullProvider implements Factory {
    private static final NonNullProvider INSTANCE = new NonNullProvider();

    public static NonNullProvider getInstance() {
        return INSTANCE;
    }

    @Override
    public Object get() {
        ProvidedValue obj = new ProvidedValue();
        TextureUtils.checkNotNull(obj, "Cannot return null from a non-@Nullable @Provides method");
        return obj;
    }
}
