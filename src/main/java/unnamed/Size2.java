package unnamed;

import android.text.TextUtils;

/**
 * Immutable width-by-height pair. Equality and hashing use both fields, so it can serve as a hash
 * map key.
 */
public final class Size2 {

    private final int width;
    private final int height;

    public Size2(final int width, final int height) {
        this.width = width;
        this.height = height;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Float division: a zero height gives Infinity, or NaN for 0x0, rather than throwing.
     */
    public float getRatio() {
        return width / (float) height;
    }

    public int getWidth() {
        return width;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        if (this == obj) return true;
        if (obj instanceof Size2) {
            final Size2 other = (Size2) obj;
            return width == other.width && height == other.height;
        }
        return false;
    }

    /**
     * For example, 640x480 puts 640 in the high half as 0x02800000; XOR with 480 gives 0x028001E0.
     */
    @Override
    public int hashCode() {
        // assuming most sizes are <2^16, doing a rotate will give us perfect hashing
        return height ^ ((width << (Integer.SIZE / 2)) | (width >>> (Integer.SIZE / 2)));
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }

    private static NumberFormatException newInvalidSizeException(String s) {
        // Throws here instead of returning, so the caller's own throw is never reached.
        throw new NumberFormatException(StringUtils.concat("Invalid Size: \"", s, "\""));
    }

    /**
     * @param s the string representation of the desired {@code Size}
     * @return the specified {@code Size}, or {@code null} if {@code s} is empty
     * @throws NumberFormatException if {@code s} cannot be parsed as a {@code Size}
     */
    public static Size2 parse(final String s) {
        // Null or "" returns null; only non-empty bad input throws.
        if (TextUtils.isEmpty(s)) {
            Logger2.d("Size", "string must not be null");
            return null;
        }
        // '*' wins over 'x'. For example, "1280x720" gives 1280x720, and "2x3*4" splits at '*'.
        int sep_ix = s.indexOf('*');
        if (sep_ix < 0) {
            sep_ix = s.indexOf('x');
        }
        if (sep_ix < 0) throw newInvalidSizeException(s);
        try {
            return new Size2(Integer.parseInt(s.substring(0, sep_ix)), Integer.parseInt(s.substring(sep_ix + 1)));
        } catch (final NumberFormatException e) {
            throw newInvalidSizeException(s);
        }
    }

}
