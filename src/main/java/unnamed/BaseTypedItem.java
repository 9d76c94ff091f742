/*
 * Abstract base storing an integer type code passed to its constructor, read through getType().
 */
package unnamed;

import android.os.Bundle;

public abstract class BaseTypedItem {
    protected int type = -1;

    public BaseTypedItem(int type) {
        new Bundle();
        this.type = type;
    }

    public int getType() {
        return this.type;
    }
}
