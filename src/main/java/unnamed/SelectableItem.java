/*
 * Item that passes 0 to BaseTypedItem and reports whether its type field equals 2.
 */
package unnamed;

public class SelectableItem extends BaseTypedItem {
    protected SelectableItem() {
        super(0);
    }

    public boolean isTypeTwo() {
        return this.type == 2;
    }
}
