/*
 * Adds no behaviour to android.util.Pair; equality and hashing come from the superclass.
 */
package unnamed;

import android.util.Pair;

/**
 * Two values, first and second, equal when both are.
 */
public class Pair2<F, S> extends Pair<F, S> {

    public Pair2(F first, S second) {
        super(first, second);
    }
}
