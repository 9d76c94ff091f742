package unnamed;

import java.util.List;

/**
 * Holds a list of entries next to a separate count field. Nothing here keeps count equal to the
 * list size.
 */
public class ItemListHolder {
    public int count;

    private List<ItemEntry> items;

    public List<ItemEntry> getItems() {
        return this.items;
    }

    public void setItems(List<ItemEntry> list) {
        this.items = list;
    }
}
