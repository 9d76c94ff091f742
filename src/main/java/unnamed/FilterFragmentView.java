/*
 * Defines what FilterPresenter calls on the filter, glitch and adjust panels. Through it the
 * presenter feeds a loaded thumbnail and params, pushes param changes, moves or resets the
 * selection, hides loading, and refreshes an entry after its file arrives.
 */
package unnamed;

import android.graphics.Bitmap;

/**
 * The filter, glitch and adjust panels as FilterPresenter sees them.
 */
public interface FilterFragmentView extends Callback<FilterPresenter> {
    void showEditLayout();

    /**
     * Stops the thumbnail renders still pending.
     */
    void clearFilterCache();

    /**
     * 0 filter list, 1 glitch list, 2 adjust.
     */
    int getType();

    FilterItem getFilterItemFromParams();

    void hideLoadingView();

    /**
     * Selects the list's first entry and hides the panels; the params stay.
     */
    void resetFilter();

    void selectItem(int position);

    /**
     * The list position of the entry with this id, which selectItem can take.
     */
    int findPosition(int id);

    void onFilterParamsChanged(FilterParams params);

    /**
     * The photo's thumbnail and the params it carries, to render the list from. selectFile names
     * the photo in the thumbnail cache.
     */
    void onFilterLoaded(String selectFile, FilterParams params, Bitmap sourceBitmap);

    void refreshFilterItem(String lutFile);
}
