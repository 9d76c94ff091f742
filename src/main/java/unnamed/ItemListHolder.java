/*
 * Plain holder of a count and a list of LightFxInfo entries. The two are set independently and are
 * not checked against each other.
 */
package unnamed;

import java.util.List;

public class ItemListHolder {
    public int count;

    private List<LightFxInfo> items;

    public List<LightFxInfo> getItems() {
        return this.items;
    }

    public void setItems(List<LightFxInfo> list) {
        this.items = list;
    }
}
