/*
 * A growable list of primitive floats exposed through the boxed List methods. Every mutator first
 * calls ensureIsMutable from the parent. Elements occupy elements[0, size). Inserts shift the tail
 * in place or grow the array through StringUtils.growCapacity. Indexed add, addAll and both
 * removals bump modCount. When the argument is another FloatArrayList, addAll and equals take fast
 * paths, and a shared EMPTY instance is made immutable at class load.
 */
package unnamed;

import java.util.Arrays;
import java.util.Collection;
import java.util.RandomAccess;

final class FloatArrayList extends Immutable implements ByteUtil.FloatList, RandomAccess, ProtoMutable {
    private static final FloatArrayList EMPTY;
    private int size;
    /**
     * The backing array. Only the first size slots hold elements, and the array length is the
     * current capacity.
     */
    private float[] elements;

    FloatArrayList() {
        // A new list starts with capacity 10 and no elements.
        this(new float[10], 0);
    }

    private FloatArrayList(float[] elements, int size) {
        this.elements = elements;
        this.size = size;
    }

    /**
     * Valid indices for get, set and remove run from 0 to size - 1; spare capacity beyond size
     * does not count.
     */
    private void checkIndex(int i) {
        if (i < 0 || i >= this.size) {
            throw new IndexOutOfBoundsException(outOfBoundsMessage(i));
        }
    }

    private String outOfBoundsMessage(int i) {
        return "Index:" + i + ", Size:" + this.size;
    }

    @Override
    public ByteUtil.ProtoList mutableCopyWithCapacity(int capacity) {
        // A capacity below size would drop elements, so it is refused. The copy is padded with
        // zeros up to capacity and shares no array with this list.
        if (capacity < size) throw new IllegalArgumentException();
        return new FloatArrayList(Arrays.copyOf(elements, capacity), size);
    }

    @Override
    public void add(int index, Object value) {
        // Unboxing happens before the mutability check, so a non-Float value throws
        // ClassCastException even on an immutable list.
        float number = ((Float)value);
        ensureIsMutable();
        // The index may equal size, in which case the value is appended.
        if (index >= 0 && index <= this.size) {
            if (this.size < this.elements.length) {
                // When there is spare room, the tail shifts one slot right in place. For example,
                // inserting at 1 in [a,b,c] moves b and c to slots 2 and 3.
                System.arraycopy(this.elements, index, this.elements, index + 1, this.size - index);
            } else {
                // When the array is full, a larger array is allocated and the head and the tail
                // are copied in two steps, leaving a gap at index.
                float[] temp = new float[StringUtils.growCapacity(this.size, 3, 2, 1)];
                System.arraycopy(this.elements, 0, temp, 0, index);
                System.arraycopy(this.elements, index, temp, index + 1, this.size - index);
                this.elements = temp;
            }

            this.elements[index] = number;
            ++this.size;
            ++this.modCount;
        } else {
            throw new IndexOutOfBoundsException(this.outOfBoundsMessage(index));
        }
    }

    @Override
    public boolean addAll(Collection collection) {
        ensureIsMutable();
        ByteUtil.requireNonNull(collection);
        if (!(collection instanceof FloatArrayList)) {
            // Other collection types fall back to the parent's addAll.
            return super.addAll(collection);
        } else {
            FloatArrayList list = (FloatArrayList)collection;
            int n = list.size;
            if (n == 0) {
                return false;
            } else {
                int i = this.size;
                // Guards against int overflow of size + n before allocating. For example, a size
                // near Integer.MAX_VALUE plus any larger n throws.
                if (Integer.MAX_VALUE - i < n) {
                    throw new OutOfMemoryError();
                } else {
                    int j = i + n;
                    // Grows to exactly the combined size, leaving no spare capacity.
                    if (j > this.elements.length) {
                        this.elements = Arrays.copyOf(this.elements, j);
                    }

                    System.arraycopy(list.elements, 0, this.elements, this.size, list.size);
                    this.size = j;
                    ++this.modCount;
                    return true;
                }
            }
        }
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        } else if (!(object instanceof FloatArrayList)) {
            // Objects that are not FloatArrayList are compared by the parent's equals.
            return super.equals(object);
        } else {
            FloatArrayList list = (FloatArrayList)object;
            if (this.size != list.size) {
                return false;
            } else {
                float[] array = list.elements;
                for(int i = 0; i < this.size; ++i) {
                    // Comparing raw bits makes NaN equal to NaN and 0.0f unequal to -0.0f, unlike
                    // ==. hashCode uses the same bits, so the two stay consistent.
                    if (Float.floatToIntBits(this.elements[i]) != Float.floatToIntBits(array[i])) {
                        return false;
                    }
                }

                return true;
            }
        }
    }

    @Override
    public Object get(int index) {
        this.checkIndex(index);
        return this.elements[index];
    }

    @Override
    public int hashCode() {
        // Follows the List hash pattern, result = 31 * result + element bits, over the first size
        // elements only.
        int result = 1;
        for(int i = 0; i < this.size; ++i) {
            result = 31 * result + Float.floatToIntBits(this.elements[i]);
        }

        return result;
    }

    @Override
    public boolean remove(Object object) {
        this.ensureIsMutable();
        for(int i = 0; i < this.size; ++i) {
            // Matching uses the argument's equals against each boxed element, so only a Float can
            // match, and only the first match is removed.
            if (object.equals(this.elements[i])) {
                System.arraycopy(this.elements, i + 1, this.elements, i, this.size - i - 1);
                --this.size;
                ++this.modCount;
                return true;
            }
        }

        return false;
    }

    @Override
    protected void removeRange(int fromIndex, int toIndex) {
        this.ensureIsMutable();
        if (toIndex < fromIndex) {
            throw new IndexOutOfBoundsException("toIndex < fromIndex");
        } else {
            // Slides the tail from toIndex down to fromIndex. For example, removing [1,3) from a
            // list of size 5 copies 2 elements and leaves size 3.
            System.arraycopy(this.elements, toIndex, this.elements, fromIndex, this.size - toIndex);
            this.size -= toIndex - fromIndex;
            ++this.modCount;
        }
    }

    @Override
    public Object set(int index, Object value) {
        // Replaces the value in place without changing size or modCount, and returns the previous
        // value boxed.
        float number = ((Float)value);
        ensureIsMutable();
        checkIndex(index);
        float old = this.elements[index];
        this.elements[index] = number;
        return old;
    }

    @Override
    public int size() {
        return this.size;
    }

    public void addFloat(float element) {
        ensureIsMutable();
        // The array grows only when every slot is filled.
        if (size == elements.length) {
            float[] newArray = new float[StringUtils.growCapacity(size, 3, 2, 1)];
            System.arraycopy(elements, 0, newArray, 0, size);
            elements = newArray;
        }
        elements[size++] = element;
    }

    @Override
    public Object remove(int index) {
        ensureIsMutable();
        checkIndex(index);
        float old = this.elements[index];
        // No shift is needed when the last element is removed.
        if (index < this.size - 1) {
            System.arraycopy(this.elements, index + 1, this.elements, index, this.size - index - 1);
        }
        --this.size;
        ++this.modCount;
        return old;
    }

    @Override
    public boolean add(Object value) {
        addFloat(((Float) value).floatValue());
        return true;
    }

    static {
        // A shared zero-capacity instance, made immutable before any caller can reach it.
        EMPTY = new FloatArrayList(new float[0], 0);
        EMPTY.makeImmutable();
    }
}
