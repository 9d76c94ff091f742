/*
 * Parallel per-sample arrays in which index i of timesUs, offsets, sizes and flags describes one
 * sample. The arrays are stored by reference, not copied; length is taken from timesUs, and
 * maxSize is kept as given.
 */
package unnamed;

final class SampleTable {

    public final int length;
    public final long[] timesUs;
    public final long[] offsets;
    public final int[] sizes;
    public final int maxSize;
    public final int[] flags;

    SampleTable(long[] timesUs, int[] sizes, int maxSize, long[] offsets, int[] flags) {
        androidx.core.app.c.a(sizes.length == offsets.length);
        androidx.core.app.c.a(timesUs.length == offsets.length);
        androidx.core.app.c.a(flags.length == offsets.length);
        this.timesUs = timesUs;
        this.sizes = sizes;
        this.maxSize = maxSize;
        this.offsets = offsets;
        this.flags = flags;
        length = timesUs.length;
    }

}
