/*
 * A single shared instance is returned by getInstance; encode casts the context to Request and
 * passes the value to Hit.
 */
package unnamed;

final class NoOpHandler implements Encoder {

    private static final NoOpHandler INSTANCE = new NoOpHandler();

    private NoOpHandler() {
    }

    public static Encoder getInstance() {
        return INSTANCE;
    }

    @Override
    public void encode(Object value, Object encoderContext) {
        Request request = (Request) encoderContext;
        Hit.access$1700(value);
        throw null;
    }
}
