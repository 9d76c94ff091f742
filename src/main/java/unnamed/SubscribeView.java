/*
 * Callbacks a presenter uses to push prices, loading state and the results of purchase, restore
 * and membership checks back to the subscription screen.
 */
package unnamed;

/**
 * A screen that offers the Pro subscription (the welcome offer, the Pro-effects unlock at save)
 * as its presenter sees it.
 */
public interface SubscribeView extends ClassRegistrar<SubscribePresenter> {
    void onMembershipRefreshed();

    void updateMonthlyPrice(String price);

    void updateProPrice(String price);

    void updateYearlyPrice(String price);

    void showLoading(boolean show);

    void onPurchaseSuccess(boolean success);

    void onRestoreResult(boolean success);
}
