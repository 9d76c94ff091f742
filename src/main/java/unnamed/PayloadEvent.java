/*
 * Immutable event value holding an optional integer code, a required payload and a required
 * priority, exposed through the PrioritizedEvent getters. The constructor rejects a null payload
 * or priority, so equals and hashCode can call methods on them directly, while a null code is
 * treated as a value of its own.
 */
package unnamed;

final class PayloadEvent<T> extends PrioritizedEvent<T> {
    private final Integer code;
    private final T payload;
    private final EventPriority priority;

    PayloadEvent(Integer code, T payload, EventPriority priority) {
        this.code = code;
        if (payload == null) {
            throw new NullPointerException("Null payload");
        }
        this.payload = payload;
        if (priority == null) {
            throw new NullPointerException("Null priority");
        }
        this.priority = priority;
    }

    @Override
    public Integer getSequenceNumber() {
        return this.code;
    }

    @Override
    public T getPayload() {
        return this.payload;
    }

    @Override
    public EventPriority getPriority() {
        return this.priority;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof PrioritizedEvent) {
            PrioritizedEvent event = (PrioritizedEvent) o;
            Integer num = this.code;
            // Compares code, payload and priority; the other object's code is read through a cast
            // to PayloadEvent rather than through a getter.
            return (num == null ? ((PayloadEvent) event).code == null : num.equals(((PayloadEvent) event).code)) && this.payload.equals(event.getPayload()) && this.priority.equals(event.getPriority());
        }
        return false;
    }

    @Override
    public int hashCode() {
        Integer num = this.code;
        // Folds the three fields left to right by XOR with the constant and multiplication by it;
        // a null code contributes 0.
        return (((((num == null ? 0 : num.hashCode()) ^ 1000003) * 1000003) ^ this.payload.hashCode()) * 1000003) ^ this.priority.hashCode();
    }

    @Override
    public String toString() {
        return "Event{code=" + this.code + ", payload=" + this.payload + ", priority=" + this.priority + "}";
    }
}
