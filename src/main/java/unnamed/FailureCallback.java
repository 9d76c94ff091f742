/*
 * Error callback that holds one load request and its result, and on each error passes both with
 * the exception to LoadHelper.handleError.
 */
package unnamed;

final class FailureCallback implements ErrorCallback {

    private final LoadRequest source;
    private final LoadResult target;

    private FailureCallback(LoadRequest request, LoadResult result) {
        this.source = request;
        this.target = result;
    }

    public static ErrorCallback create(LoadRequest request, LoadResult result) {
        return new FailureCallback(request, result);
    }

    @Override
    public void onError(Exception exc) {
        LoadHelper.handleError(this.source, this.target, exc);
    }
}
