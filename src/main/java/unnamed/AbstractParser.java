package unnamed;

import lombok.SneakyThrows;

/**
 * Base {@link Parser} that reads messages from a {@link ByteString}.
 */
public abstract class AbstractParser<MessageType extends MessageLite>
        implements Parser<MessageType> {
    static {
        ExtensionRegistryLite.a();
    }

    @SneakyThrows
    public Object parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) {
        ByteString.i literal = (ByteString.i) data;
        // Assumes data is a ByteString.i. Any other ByteString subtype fails this cast.
        CodedInputStream input = CodedInputStream.newInstance(literal.e, literal.f(), literal.size(), true);

        // Assumes this parser is a GeneratedMessageLite.b and delegates the actual parse to it.
        MessageLite message = (MessageLite) ((GeneratedMessageLite.b) this)
                .a(input, extensionRegistry);
        input.a(0);

        // An incomplete message is reported as a parse error
        if (message != null && !message.isInitialized()) {
            // @SneakyThrows lets the resulting exception escape without a throws clause.
            throw (message instanceof AbstractMessageLite
                    ? ((AbstractMessageLite) message).b()
                    : new UninitializedMessageException()).a();
        }
        return message;
    }

}
