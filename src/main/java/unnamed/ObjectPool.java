/*
 * Fixed-size LIFO pool: release pushes onto an array, acquire pops the most recently released
 * item, and size counts the stored items.
 */
package unnamed;

class ObjectPool<T> {
    private final Object[] items;
    private int size;

    ObjectPool(int maxPoolSize) {
        if (maxPoolSize <= 0) {
            throw new IllegalArgumentException("The max pool size must be > 0");
        }
        this.items = new Object[maxPoolSize];
    }

    public T acquire() {
        if (this.size > 0) {
            int lastPooledIndex = this.size - 1;
            Object instance = this.items[lastPooledIndex];
            // Clearing the slot drops the pool's reference to the handed-out object.
            this.items[lastPooledIndex] = null;
            this.size--;
            return (T) instance;
        }
        // An empty pool gives null, so callers must then create their own instance.
        return null;
    }

    public boolean release(T instance) {
        if (this.size >= this.items.length) {
            return false;
        }
        this.items[this.size] = instance;
        this.size++;
        return true;
    }

    /**
     * Stores at most count items, clamped to the array length, and stops silently once the pool is
     * full.
     */
    public void releaseAll(T[] array, int count) {
        if (count > array.length) {
            count = array.length;
        }
        for (int i = 0; i < count; i++) {
            if (this.size >= this.items.length) {
                return;
            }
            this.items[this.size] = array[i];
            this.size++;
        }
    }
}
