/*
 * Creates a new mutable instance by dispatching NEW_MUTABLE_INSTANCE on the given message, which
 * must be a GeneratedMessage.
 */
package unnamed;

final class MutableInstanceFactory implements ObjectTransformer {
    public Object createMutable(Object messageType) {
        return ((GeneratedMessage) messageType)
                .dynamicMethod(GeneratedMessage.MethodToInvoke.NEW_MUTABLE_INSTANCE);
    }
}
