/*
 * Static helpers for primitive arrays: null-tolerant equality, capacities rounded up to
 * allocation-sized byte counts, and binary searches over the first size entries of sorted int and
 * long arrays.
 */
package unnamed;

class ArrayUtils {
    static final int[] EMPTY_INTS = new int[0];
    static final long[] EMPTY_LONGS = new long[0];
    static final Object[] EMPTY_OBJECTS = new Object[0];

    public static boolean equalsNullable(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }

    public static int sizeForIntArray(int maxSize) {
        return roundUpAllocationSize(maxSize * 4) / 4;
    }

    public static int sizeForLongArray(final int maxSize) {
        return  roundUpAllocationSize(maxSize * 8) / 8;
    }

    /**
     * Searches array[0..size), which must be sorted ascending, and returns the match's index or
     * ~insertionPoint; for [1,3,5] and 4 it returns ~2 = -3. The unsigned shift of lo + hi keeps
     * mid non-negative even if the sum overflows.
     */
    static int binarySearchInts(int[] array, int size, int value) {
        int lo = 0;
        int hi = size - 1;

        while(lo <= hi) {
            int mid = lo + hi >>> 1;
            int midVal = array[mid];
            if(midVal < value) {
                lo = mid + 1;
            } else {
                if(midVal <= value) {
                    return mid;
                }

                hi = mid - 1;
            }
        }

        return ~lo;
    }

    static int binarySearchLongs(long[] array, int size, long value) {
        int lo = 0;
        int hi = size - 1;

        while(lo <= hi) {
            int mid = lo + hi >>> 1;
            long midVal = array[mid];
            if(midVal < value) {
                lo = mid + 1;
            } else {
                if(midVal <= value) {
                    return mid;
                }

                hi = mid - 1;
            }
        }

        return ~lo;
    }

    /**
     * Returns the smallest (1 << i) - 12 for i from 4 to 31 that holds requestedSize, else
     * requestedSize itself; sizeForIntArray(10) asks for 40 bytes, gets 52 and so returns 13.
     */
    public static int roundUpAllocationSize(int requestedSize) {
        for(int i = 4; i < 32; ++i) {
            int allo = (1 << i) - 12;
            if(requestedSize <= allo) {
                return allo;
            }
        }
        return requestedSize;
    }
}
