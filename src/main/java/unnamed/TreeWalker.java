/*
 * Abstract operations on a message's extension field set: getting the set, reading, merging and
 * writing extension items, and folding unread fields into an unknown-field value through a schema.
 */
package unnamed;

/** Handles the extensions of a message. */
abstract class TreeWalker<T extends ImmutableFieldSet.FieldDescriptorLite<T>> {
    
  abstract ImmutableFieldSet<T> getParent(Object message);

  abstract ImmutableFieldSet<T> getChild(Object message);

  abstract Object readItem(ExtensionRegistryLite extensionRegistry, MessageLite containerType, int fieldNumber);

  abstract void mergeItem(CodedReader reader, Object container, ExtensionRegistryLite extensionRegistry, ImmutableFieldSet<T> extensions);
  
  /**
   * UnknownT and UnknownB come from the schema, so the result has the same type as the
   * unknownFields value passed in.
   */
  abstract <UnknownT, UnknownB> UnknownB foldItems(CodedReader unknownFieldReader, 
      Object ecollector, ExtensionRegistryLite extensionRegistry, 
      ImmutableFieldSet<T> extensions, UnknownB unknownFields, 
      UnknownFieldSchema<UnknownT, UnknownB> schema);
  
  abstract boolean accepts(MessageLite prototype);

  
  abstract void writeItem(ByteString bytes, Object message, ExtensionRegistryLite extensionRegistry, ImmutableFieldSet<T> extensions) throws InvalidProtocolBufferException;
  
  abstract void release(Object message);
}
