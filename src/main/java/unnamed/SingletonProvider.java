/*
 * Factory singleton; get returns whatever CacheConfig.DEFAULT holds, after checking that it is not
 * null.
 */
package unnamed;

public final class SingletonProvider implements Factory{
    private static final SingletonProvider INSTANCE = new SingletonProvider();

    public static SingletonProvider getInstance() {
        return INSTANCE;
    }

    @Override
    public Object get() {
        CacheConfig result = CacheConfig.DEFAULT;
        Preconditions.checkNotNull(result, "Cannot return null from a non-@Nullable @Provides method");
        return result;
    }
}
