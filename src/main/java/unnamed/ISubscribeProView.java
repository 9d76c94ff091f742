/*
 * Callbacks by which SubscribeProPresenter reports the price, purchase results, and config or
 * filter updates to the subscription screen.
 */
package unnamed;

/**
 * The Pro subscription screen as its presenter sees it.
 */
public interface ISubscribeProView extends ClassRegistrar<SubscribeProPresenter> {
    void onPriceLoaded(String price);

    void onPurchaseSuccess(boolean reload);

    void onPurchaseRefreshed();

    void onPurchaseFailed(String message);

    void onConfigUpdated(boolean result);

    void onFilterUpdated(boolean result);
}
