package unnamed;

/**
 * A screen that handles Back itself once nothing else on it takes the press.
 */
public interface BackPressListener {
    /**
     * @return true when the press was handled
     */
    boolean handleBack();
}
