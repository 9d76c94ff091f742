/*
 * Single-method callback that receives a Result2 carrying a value of type T.
 */
package unnamed;

public interface ResultCallback2<T> {
    void onResult(Result2<T> result2);
}
