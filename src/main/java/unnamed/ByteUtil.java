/*
 * Static helpers for proto-style code: null checks, UTF-8 decoding, hash functions for byte
 * arrays, longs and booleans, merging one message into another, and the primitive list interfaces.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.List;
import java.util.RandomAccess;

public final class ByteUtil {

    public interface Marker {}

    static final Charset UTF8 = Charset.forName("UTF-8");

    public static final byte[] EMPTY_BYTES = new byte[0];

    static {
        Charset.forName("ISO-8859-1");
        ByteBuffer.wrap(EMPTY_BYTES);
        CodedStream.newInstance(EMPTY_BYTES, 0, EMPTY_BYTES.length, false);
    }

    public interface BooleanList extends ProtoList<Boolean> {}

    public interface DoubleList extends ProtoList<Double> {}

    public interface FloatList extends ProtoList<Float> {}

    public interface IntegerList extends ProtoList<Integer> {}

    public interface IntPredicate {
        boolean test(int value);
    }

    public interface LongList extends ProtoList<Long> {}

    /**
     * Lists of this type promise fast indexed access through RandomAccess and report whether they
     * can be changed.
     */
    public interface ProtoList<E> extends List<E>, RandomAccess {
        ProtoList<E> mutableCopyWithCapacity(int capacity);

        boolean isMutable();
    }

    static <T> T requireNonNull(T obj) {
        if (obj == null) throw new NullPointerException();
        return obj;
    }

    public static String decodeUtf8(final byte[] source) {
        return new String(source, UTF8);
    }

    static <T> T requireNonNull(T o, String message) {
        if (o == null) throw new NullPointerException(message);
        return o;
    }

    public static int hashBytes(byte[] bytes) {
        // The hash is seeded with the array length, and a result of 0 is mapped to 1, so an empty
        // array gives 1. For bytes {1, 2}: 2*31+1 = 63, then 63*31+2 = 1955.
        int h = hashBytesSeeded(bytes.length, bytes, 0, bytes.length);
        return h == 0 ? 1 : h;
    }

    static int hashBytesSeeded(int seed, byte[] bytes, int offset, int length) {
        int h = seed;
        for (int i = offset; i < offset + length; i++) {
            // Bytes are signed, so 0xFF adds -1; int overflow wraps silently.
            h = h * 31 + bytes[i];
        }
        return h;
    }

    /** Merges {@code other} into a builder of {@code message} and builds the result. */
    static Object getValue(Object message, Object other) {
        ProtoMessage.Builder builder = ((GeneratedProto) message).toBuilder();
        ProtoMessage otherMessage = (ProtoMessage) other;
        // Throws ClassCastException if message is not a GeneratedProto or other is not a
        // ProtoMessage.
        return ((GeneratedProto.Builder) ((AbstractProto.Builder) builder).mergeFrom(otherMessage)).build();
    }

    public static int hashLong(long n) {
        // Folds the high 32 bits into the low 32 with XOR before truncating, so both halves affect
        // the result.
        return (int) (n ^ (n >>> 32));
    }

    public static int hashBoolean(boolean b) {
        return b ? 1231 : 1237;
    }

}
