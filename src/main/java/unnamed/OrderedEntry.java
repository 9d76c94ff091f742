/*
 * Immutable entry of layout values. Equality and hash use only name, which the constructor
 * requires to be non-null, so entries with the same name collapse in sets and maps whatever their
 * other fields.
 */
package unnamed;

import java.util.Comparator;

public class OrderedEntry {
    public final int order;
    public final String path;

    public static final class OrderComparator implements Comparator {
        @Override
        public int compare(Object first, Object second) {
            OrderedEntry entry1 = (OrderedEntry) first;
            OrderedEntry entry2 = (OrderedEntry) second;
            // Sorts by descending order: comparing orders 1 and 5 returns 4, placing the order-5
            // entry first.
            return entry2.order - entry1.order;
        }
    }

    public final String name;
    public final String title;
    public final String tag;
    public final int width;
    public final int height;
    public final float scale;
    public final int rows;
    public final int columns;

    public OrderedEntry(String name, String tag, int w, int h, float s, int r, int c, int o, String p, String t) {
        if (name == null) {
            throw new NullPointerException();
        } else {
            this.name = name;
            this.tag = tag;
            this.width = w;
            this.height = h;
            this.scale = s;
            this.rows = r;
            this.columns = c;
            this.order = o;
            this.path = p;
            this.title = t;
        }
    }

    @Override
    public boolean equals(Object obj) {
        return this == obj || obj != null && obj.getClass() == OrderedEntry.class && ((OrderedEntry) obj).name.equals(this.name);
    }

    @Override
    public int hashCode() {
        return this.name.hashCode();
    }
}
