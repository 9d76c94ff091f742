/*
 * Carries only an int type, fixed at construction, for the receiver to switch on.
 */
package unnamed;

/**
 * An editor event posted on the event bus; type tells the receiver what to do.
 */
public class ItemEvent {
    private final int type;

    public ItemEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
