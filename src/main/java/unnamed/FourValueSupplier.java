/*
 * Singleton whose get() returns the boxed Integer 4 on every call, shared through getInstance().
 */
package unnamed;

public final class FourValueSupplier implements f21 {
    public static FourValueSupplier getInstance() {
        return INSTANCE;
    }

    private static final FourValueSupplier INSTANCE = new FourValueSupplier();

    @Override
    public Object get() {
        return 4;
    }
}
