package unnamed;

/**
 * Generic interface typed by an input, a result and an exception type.
 */
public interface ThrowingFunction<TInput, TResult, TException extends Throwable> {

}
