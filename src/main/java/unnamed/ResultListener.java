/*
 * A Callback fixed to Result values that declares no methods of its own.
 */
package unnamed;

public interface ResultListener extends Callback<Result> {
}
