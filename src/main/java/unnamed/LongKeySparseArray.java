/*
 * Maps long keys to objects using two parallel arrays kept sorted by key, with lookups done by
 * binary search. Removal does not shift the arrays: it puts TOMBSTONE in the slot and sets
 * mGarbage. compact later squeezes out those slots, running before size and the index-based reads,
 * and before growth in put or append. Insertion shifts the tail right by one, reusing a tombstoned
 * slot when one sits exactly at the insertion point.
 */
package unnamed;

public class LongKeySparseArray<E> implements Cloneable {
    /**
     * A unique sentinel, so a stored null value stays distinct from a removed entry.
     */
    private static final Object TOMBSTONE = new Object();

    /**
     * True while at least one of the first mSize slots holds TOMBSTONE.
     */
    private boolean mGarbage = false;

    private long[] mKeys;
    private Object[] mValues;
    /**
     * Counts used slots, including tombstones, until compact runs.
     */
    private int mSize;

    public LongKeySparseArray() {
        this(10);
    }

    /**
     * A stable in-place squeeze, with o as the write cursor. Example: keys [1,3,5] with 3 removed
     * become [1,5] and mSize 2. Moved-from value slots are nulled so they hold no references.
     */
    private void compact() {
        int n = mSize;
        int o = 0;
        long[] keys = mKeys;
        Object[] values = mValues;

        for (int i = 0; i < n; i++) {
            Object val = values[i];

            if (val != TOMBSTONE) {
                if (i != o) {
                    keys[o] = keys[i];
                    values[o] = val;
                    values[i] = null;
                }

                o++;
            }
        }

        mGarbage = false;
        mSize = o;
    }


    @Deprecated
    public void remove(long key) {
        int i = ArrayUtils.binarySearchLongs(mKeys, mSize, key);

        // A key that is absent, or already removed, leaves everything unchanged.
        if (i >= 0) {
            if (mValues[i] != TOMBSTONE) {
                mValues[i] = TOMBSTONE;
                mGarbage = true;
            }
        }
    }

    public E get(long key) {
        return get(key, null);
    }

    @Override
    public String toString() {
        // size() compacts first, so the loop below can use mSize and raw indices.
        if (size() <= 0) {
            return "{}";
        }

        StringBuilder buffer = new StringBuilder(mSize * 28);
        buffer.append('{');
        for (int i = 0; i < mSize; i++) {
            if (i > 0) {
                buffer.append(", ");
            }
            long key = keyAt(i);
            buffer.append(key);
            buffer.append('=');
            Object value = valueAt(i);
            // Skipping a self-reference prevents endless recursion when the map contains itself.
            if (value != this) {
                buffer.append(value);
            } else {
                buffer.append("(this Map)");
            }
        }
        buffer.append('}');
        return buffer.toString();
    }

    public LongKeySparseArray(int initialCapacity) {
        if (initialCapacity == 0) {
            mKeys = ArrayUtils.EMPTY_LONGS;
            mValues = ArrayUtils.EMPTY_OBJECTS;
        } else {
            // The requested capacity may be rounded up by sizeForLongArray.
            initialCapacity = ArrayUtils.sizeForLongArray(initialCapacity);
            mKeys = new long[initialCapacity];
            mValues = new Object[initialCapacity];
        }
    }


    public E get(long key, E valueIfKeyNotFound) {
        int i = ArrayUtils.binarySearchLongs(mKeys, mSize, key);

        // A negative search result means the key is absent. A tombstoned slot counts as absent
        // too.
        if (i < 0 || mValues[i] == TOMBSTONE) {
            return valueIfKeyNotFound;
        } else {
            return (E) mValues[i];
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public LongKeySparseArray<E> clone() {
        LongKeySparseArray<E> clone = null;
        try {
            clone = (LongKeySparseArray<E>) super.clone();
            // The arrays are copied, so the copies can change independently. The stored values
            // themselves are shared.
            clone.mKeys = mKeys.clone();
            clone.mValues = mValues.clone();
        } catch (CloneNotSupportedException cnse) {
            throw new AssertionError(cnse);
        }
        return clone;
    }

    public long keyAt(int index) {
        if (mGarbage) {
            compact();
        }
        return mKeys[index];
    }

    public void removeAt(int index) {
        // Unlike keyAt and valueAt, this does not compact first, so index is a raw slot position
        // that may count tombstones.
        if (mValues[index] != TOMBSTONE) {
            mValues[index] = TOMBSTONE;
            mGarbage = true;
        }
    }

    public void clear() {
        int n = mSize;
        Object[] values = mValues;

        for (int i = 0; i < n; i++) {
            // Values are nulled so they can be collected, while both arrays keep their capacity.
            values[i] = null;
        }
        mSize = 0;
        mGarbage = false;
    }

    public int size() {
        if (mGarbage) {
            compact();
        }

        return mSize;
    }


    public void put(long key, E value) {
        int i = ArrayUtils.binarySearchLongs(mKeys, mSize, key);

        if (i >= 0) {
            mValues[i] = value;

        } else {
            // ~i gives the insertion point. Example: keys [2,4,8] and key 5 give a search result
            // of ~2, so i = 2.
            i = ~i;

            // The tombstoned slot lies between a smaller key and a larger one, so writing the new
            // key here keeps the arrays sorted without any shift.
            if (i < mSize && mValues[i] == TOMBSTONE) {
                mKeys[i] = key;
                mValues[i] = value;
                return;
            }

            // Tombstones are squeezed out only when the arrays are full, which may avoid growing
            // them. The insertion point has to be found again afterwards.
            if (mGarbage && mSize >= mKeys.length) {
                compact();

                // Search again because indices may have changed.
                i = ~ArrayUtils.binarySearchLongs(mKeys, mSize, key);
            }

            if (mSize >= mKeys.length) {
                int n = ArrayUtils.sizeForLongArray(mSize + 1);

                long[] nkeys = new long[n];
                Object[] nvalues = new Object[n];

                System.arraycopy(mKeys, 0, nkeys, 0, mKeys.length);
                System.arraycopy(mValues, 0, nvalues, 0, mValues.length);

                mKeys = nkeys;
                mValues = nvalues;
            }

            // Shifts the tail right by one slot to open position i.
            if (mSize - i != 0) {
                System.arraycopy(mKeys, i, mKeys, i + 1, mSize - i);
                System.arraycopy(mValues, i, mValues, i + 1, mSize - i);
            }

            mKeys[i] = key;
            mValues[i] = value;
            mSize++;
        }
    }


    public void append(long key, E value) {
        // Keys no larger than the current last key take the put path, so the arrays stay sorted.
        if (mSize != 0 && key <= mKeys[mSize - 1]) {
            put(key, value);
            return;
        }

        if (mGarbage && mSize >= mKeys.length) {
            compact();
        }

        int pos = mSize;
        if (pos >= mKeys.length) {
            int n = ArrayUtils.sizeForLongArray(pos + 1);

            long[] nkeys = new long[n];
            Object[] nvalues = new Object[n];

            System.arraycopy(mKeys, 0, nkeys, 0, mKeys.length);
            System.arraycopy(mValues, 0, nvalues, 0, mValues.length);

            mKeys = nkeys;
            mValues = nvalues;
        }

        mKeys[pos] = key;
        mValues[pos] = value;
        mSize = pos + 1;
    }


    public E valueAt(int index) {
        if (mGarbage) {
            compact();
        }

        return (E) mValues[index];
    }


    public int indexOfKey(long key) {
        if (mGarbage) {
            compact();
        }

        // Returns a negative value when the key is absent. No tombstones are left after the
        // compact above.
        return ArrayUtils.binarySearchLongs(mKeys, mSize, key);
    }
}
