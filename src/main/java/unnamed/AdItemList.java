/*
 * An ArrayList of AdConfig entries that carries one listener fixed at construction; AdManager
 * passes null here.
 */
package unnamed;

import java.util.ArrayList;

/**
 * The ads to try for one placement, in order, and who hears the result.
 */
public class AdItemList extends ArrayList<AdConfig> {
    private final AdLoadListener listener;

    public AdItemList(AdLoadListener listener) {
        this.listener = listener;
    }

    public AdLoadListener getListener() {
        return listener;
    }
}
