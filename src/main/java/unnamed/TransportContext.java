/*
 * An abstract value type describing how an event is sent: its encoding, encoder, event
 * transformer, priority and backend name. Its builder sets each part before build. Some members
 * are package-private, so only code in the same package can set or read them.
 */
package unnamed;

abstract class TransportContext {
    public abstract Codec getEncoding();
    abstract Transformer<?, byte[]> getEncoder();
    abstract PrioritizedEvent<?> getTransformer();
    public abstract TransportTarget getPriority();
    public abstract String getBackendName();

    public abstract static class Builder {
        abstract Builder setTransformer(PrioritizedEvent<?> transformer);
        abstract Builder setEncoding(Codec encoding);
        public abstract Builder setBackendName(String backendName);
        public abstract Builder setPriority(TransportTarget priority);
        abstract Builder setEncoder(Transformer<?, byte[]> encoder);
        public abstract TransportContext build();
    }
}
