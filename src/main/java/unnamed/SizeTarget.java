/*
 * Target whose size is fixed at Integer.MIN_VALUE for both sides; getSize hands these to the
 * callback if DimensionUtil accepts them and otherwise throws IllegalArgumentException naming both
 * values.
 */
package unnamed;

public abstract class SizeTarget<Z> extends BaseTarget<Z> {
    private final int width;
    private final int height;

    public SizeTarget() {
        this.width = Integer.MIN_VALUE;
        this.height = Integer.MIN_VALUE;
    }

    @Override
    public final void getSize(SizeReadyCallback callback) {
        if (DimensionUtil.isValidDimensions(this.width, this.height)) {
            ((SizedRequest) callback).onSizeReady(this.width, this.height);
            return;
        }
        StringBuilder message = StringUtils.newBuilder("Width and height must both be > 0 or Target#SIZE_ORIGINAL, but given width: ");
        message.append(this.width);
        message.append(" and height: ");
        message.append(this.height);
        message.append(", either provide dimensions in the constructor or call override()");
        throw new IllegalArgumentException(message.toString());
    }
}
