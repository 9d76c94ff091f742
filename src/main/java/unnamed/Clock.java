/*
 * Returns wall-clock milliseconds from System.currentTimeMillis through an instance method.
 */
package unnamed;

public class Clock {
    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }
}
