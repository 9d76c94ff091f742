/*
 * One shared Random for uniform ints in a range.
 */
package unnamed;

import java.util.Random;

public class EffectIdHelper {
    private static final Random random = new Random();

    /**
     * A random value from min up to, but not including, max.
     */
    public static int getEffectId(int min, int max) {
        // max must exceed min; 3 and 7 give 3 to 6.
        return min + random.nextInt(max - min);
    }
}
