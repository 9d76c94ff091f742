package unnamed;

/**
 * An Event that has an associated priority
 * 
 * @param <T>
 *            The payload type
 */
public abstract class PrioritizedEvent<T> {
    /**
     * Passes a null sequence number and EventPriority.HIGHEST, so events made here carry no
     * sequence number.
     */
    public static <T> PrioritizedEvent<T> of(T payload) {
        return new PayloadEvent<T>(null, payload, EventPriority.HIGHEST);
    }

    /**
     * An optional number to identify the event.
     * 
     * @return The sequence number
     */
    public abstract Integer getSequenceNumber();

    /**
     * The data included in the event
     * 
     * @return The data
     */
    public abstract T getPayload();

    /**
     * The associated priority level for the event
     * 
     * @return The priority
     */
    public abstract EventPriority getPriority();

}
