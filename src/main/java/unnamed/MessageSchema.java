/*
 * Implements Schema for a message whose only contents are extensions and unknown fields, as in the
 * protobuf message-set format. Equality, hashing, merging and initialization work only on those
 * two parts, taken from the unknown-field schema and the extension walker. Two parsers fill a
 * message: mergeFromBytes decodes a raw byte range itself, and mergeFromReader pulls tags from a
 * CodedReader and hands each one to readField. Both read tag 11 as a message-set item carrying a
 * type id and message bytes, and read other length-delimited fields as extensions keyed by field
 * number.
 */
package unnamed;

final class MessageSchema<T> implements Schema<T> {
   private final TreeWalker<?> extensionSchema;
   private final ProtoMessage defaultInstance;
   private final UnknownFieldSchema<?, ?> unknownFieldSchema;
   /**
    * True when the extension walker accepts the default instance; when false, equals, hashCode and
    * mergeFrom ignore extensions.
    */
   private final boolean hasExtensions;

   private MessageSchema(
       UnknownFieldSchema<?, ?> unknownFieldSchema, TreeWalker<?> extensionSchema, ProtoMessage defaultInstance) {
      this.unknownFieldSchema = unknownFieldSchema;
      this.hasExtensions = extensionSchema.accepts(defaultInstance);
      this.extensionSchema = extensionSchema;
      this.defaultInstance = defaultInstance;
   }

   static <T> MessageSchema<T> create(
       UnknownFieldSchema<?, ?> unknownFieldSchema, TreeWalker<?> extensionSchema, ProtoMessage defaultInstance) {
      return new MessageSchema<>(unknownFieldSchema, extensionSchema, defaultInstance);
   }

   @Override
   public final boolean isInitialized(T message) {
      ImmutableFieldSet extensions = this.extensionSchema.getChild(message);
      // Only extensions are checked; unknown fields never make a message uninitialized.
      return extensions.isInitialized();
   }

   @Override
   public boolean equals(T message, T other) {
      if (!this.unknownFieldSchema.getUnknownFields(message).equals(this.unknownFieldSchema.getUnknownFields(other))) {
         return false;
      }
      if (hasExtensions) {
         return this.extensionSchema.getChild(message).equals(this.extensionSchema.getChild(other));
      }
      return true;
   }

   @Override
   public int hashCode(T message) {
      int hashCode = this.unknownFieldSchema.getUnknownFields(message).hashCode();
      if (hasExtensions) {
         // 53 mixes the extension hash into the unknown-field hash; without extensions the result
         // is just the unknown-field hash.
         hashCode = (hashCode * 53) + this.extensionSchema.getChild(message).hashCode();
      }
      return hashCode;
   }

   @Override
   public T newInstance() {
      return (T) (((GeneratedMessageLite) defaultInstance).createBuilder()).build();
   }

   @Override
   public void mergeFrom(T message, T other) {
      SchemaUtil.mergeUnknownFields(this.unknownFieldSchema, message, other);
      if (hasExtensions) {
         TreeWalker extensionSchema = this.extensionSchema;
         ImmutableFieldSet otherExtensions = extensionSchema.getChild(other);
         if (!otherExtensions.isEmpty()) {
            extensionSchema.getParent(message).mergeFrom(otherExtensions);
         }
      }
   }

   @Override
   public void mergeFromBytes(
       T message,
       byte[] data,
       int position,
       int limit,
       WireReader.ReaderContext ctx)
       throws InvalidProtocolBufferException {
      GeneratedMessageLite generatedMessage = (GeneratedMessageLite) message;
      UnknownFieldSetLite unknownFields = generatedMessage.unknownFields;
      // The default unknown-field set is one shared instance, so the message gets its own set
      // before any field is stored into it.
      if (unknownFields == UnknownFieldSetLite.getDefaultInstance()) {
         unknownFields = UnknownFieldSetLite.newInstance();
         generatedMessage.unknownFields = unknownFields;
      }
      ImmutableFieldSet extensions =
          ((GeneratedMessageLite.ExtendableMessage) message).getExtensions();
      GeneratedMessageLite.ExtensionDescriptor currentExtension = null;
      while (position < limit) {
        // Tags use protobuf's field << 3 | wire-type layout: 11 is field 1 as start-group, 12 is
        // its end-group, and wire type 2 is length-delimited.
        position = WireReader.decodeVarint32(data, position, ctx);
        int tag = ctx.intValue;
        if (tag != 11) {
          if ((tag & 7) == 2) {
            currentExtension =
                (GeneratedMessageLite.ExtensionDescriptor)
                    extensionSchema.readItem(
                        ctx.extensionRegistry,
                        defaultInstance,
                        tag >>> 3);
            if (currentExtension != null) {
              // Parse the message-typed extension eagerly.
              Schema<?> messageSchema =
                  SchemaRegistry.getInstance().getSchema(currentExtension.messageDefaultInstance.getClass());
              position =
                  WireReader.decodeMessageField(messageSchema, data, position, limit, ctx);
              extensions.setField(currentExtension.descriptor, ctx.objectValue);
            } else {
              // This is an unknown field.
              position =
                  WireReader.decodeUnknownField(
                      tag, data, position, limit, unknownFields, ctx);
            }
            continue;
          }
          // Fields that are neither items nor length-delimited are skipped and not kept as unknown
          // fields.
          position =
              WireReader.skipField(tag, data, position, limit, ctx);
          continue;
        }
        int typeId = 0;
        ByteString rawBytes = null;
        // Parse the message-set item up to its end-group tag.
        while (position < limit) {
          position = WireReader.decodeVarint32(data, position, ctx);
          int startTag = ctx.intValue;
          // Inside an item, field 2 as a varint is the type id and field 3 carries the message
          // bytes.
          int fieldNumber = startTag >>> 3;
          int wireType = startTag & 7;
          if (fieldNumber != 2) {
            if (fieldNumber == 3) {
              // With an extension already resolved, the bytes are parsed as its message; otherwise
              // length-delimited bytes are held raw to be stored as an unknown field.
              if (currentExtension != null) {
                Schema<?> messageSchema =
                    SchemaRegistry.getInstance().getSchema(currentExtension.messageDefaultInstance.getClass());
                position =
                    WireReader.decodeMessageField(messageSchema, data, position, limit, ctx);
                extensions.setField(currentExtension.descriptor, ctx.objectValue);
                continue;
              }
              if (wireType == 2) {
                position = WireReader.decodeBytes(data, position, ctx);
                rawBytes = (ByteString) ctx.objectValue;
                continue;
              }
            }
          } else if (wireType == 0) {
            position = WireReader.decodeVarint32(data, position, ctx);
            typeId = ctx.intValue;
            currentExtension =
                (GeneratedMessageLite.ExtensionDescriptor)
                    extensionSchema.readItem(
                        ctx.extensionRegistry,
                        defaultInstance,
                        typeId);
            continue;
          }

          // The end-group tag closes the item; any other field is skipped.
          if (startTag == 12) {
            break;
          }

          position = WireReader.skipField(startTag, data, position, limit, ctx);
        }
        if (rawBytes != null) {
          // Unresolved item bytes become an unknown length-delimited field numbered by the type
          // id: type id 5 gives tag (5 << 3) | 2 = 42.
          unknownFields.storeField(
              (typeId << 3) | 2, rawBytes);
        }
      }
      // Decoding that overruns the range leaves position past limit and fails the parse.
      if (position != limit) {
        throw InvalidProtocolBufferException.parseFailure();
      }
  }

  @Override
  public void mergeFromReader(T message, CodedReader reader, ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    UnknownFieldSchema unknownFieldSchema = this.unknownFieldSchema;
    TreeWalker extensionSchema = this.extensionSchema;
    // While reading, unknown fields go into a builder and extensions into the message's mutable
    // set.
    Object unknownFields = unknownFieldSchema.getBuilder(message);
    ImmutableFieldSet extensions =
        extensionSchema.getParent(message);
    try {
      while (true) {
        // Reading stops at Integer.MAX_VALUE from the reader, or when readField reports a field
        // that ends the read.
        int number = reader.getFieldNumber();
        if (number == Integer.MAX_VALUE) {
          return;
        }
        if (!readField(
            reader, extensionRegistry, extensionSchema, extensions, unknownFieldSchema, unknownFields)) {
          return;
        }
      }
    } finally {
      // The builder is stored back even when parsing throws, so fields read before the failure
      // stay on the message.
      unknownFieldSchema.setBuilder((Object)message, unknownFields);
    }
  }

  @Override
  public void makeImmutable(T message) {
    unknownFieldSchema.makeImmutable(message);
    extensionSchema.release(message);
  }

  private <UT, UB, ET extends ImmutableFieldSet.FieldDescriptorLite<ET>> boolean readField(
      CodedReader reader,
      ExtensionRegistryLite extensionRegistry,
      TreeWalker<ET> extensionSchema,
      ImmutableFieldSet<ET> extensions,
      UnknownFieldSchema<UT, UB> unknownFieldSchema,
      UB unknownFields)
      throws InvalidProtocolBufferException {
    int tag = reader.getTag();
    if (tag != 11) {
      if ((tag & 7) == 2) {
        int number = tag >>> 3;
        Object extension = extensionSchema.readItem(
                extensionRegistry,
                defaultInstance,
                number);
        if (extension != null) {
          GeneratedMessageLite.ExtensionDescriptor extensionDescriptor =
              (GeneratedMessageLite.ExtensionDescriptor) extension;
          Object value = reader.readMessage(extensionDescriptor.messageDefaultInstance.getClass(), extensionRegistry);
          ((ImmutableFieldSet) extensions).setField(
              (ImmutableFieldSet.FieldDescriptorLite) extensionDescriptor.descriptor, value);
          return true;
        }
        // Length-delimited fields with no registered extension go to the unknown-field builder;
        // its result, like skipField's, decides whether reading continues.
        return unknownFieldSchema.mergeField(unknownFields, reader);
      }

      return reader.skipField();
    }

    // A message-set item: type id (tag 16) and message bytes (tag 26) up to the end-group tag (12).
    int typeId = 0;
    Object extension = null;
    ByteString rawBytes = null;
    // The loop ends when getFieldNumber returns Integer.MAX_VALUE or skipField returns false;
    // either way the last tag must then be the end-group tag 12.
    while (true) {
      final int number = reader.getFieldNumber();
      if (number == Integer.MAX_VALUE) {
        break;
      }
      tag = reader.getTag();
      if (tag == 16) {
        typeId = reader.readUInt32();
        extension = extensionSchema.readItem(
                extensionRegistry,
                defaultInstance,
                typeId);
      } else if (tag == 26) {
        // If the type id came first, the bytes merge straight into the extension; otherwise they
        // are held until the item ends.
        if (extension != null) {
          extensionSchema.mergeItem(reader, extension, extensionRegistry, extensions);
        } else {
          rawBytes = reader.readBytes();
        }
      } else {
        if (!reader.skipField()) {
          break;
        }
      }
    }
    if (reader.getTag() != 12) {
      throw InvalidProtocolBufferException.invalidEndTag();
    }
    if (rawBytes != null) {
      // Bytes that arrived before the type id are applied now if that id named a known extension;
      // otherwise they become an unknown field under that id.
      if (extension != null) {
        extensionSchema.writeItem(rawBytes, extension, extensionRegistry, extensions);
      } else {
        unknownFieldSchema.addBytes(unknownFields, typeId, rawBytes);
      }
    }
    return true;
  }
}
