package unnamed;

import java.util.Iterator;
import java.util.List;
import java.util.RandomAccess;

/** Helper methods for Schemas. */
final class SchemaUtil {
  /**
   * Throws IllegalArgumentException only when GeneratedMessageV3 could be loaded and the class
   * extends neither it nor GeneratedMessage.
   */
  public static void validateMessageClass(Class<?> messageClass) {
    // A protolite message or subclass is always accepted.
    if (GeneratedMessage.class.isAssignableFrom(messageClass)) {
      return;
    }
    // If the generated message class isn't available in the runtime, assume it is
    // protolite.  We can only run protolite messages in that case.
    if (generatedMessageClass != null && !generatedMessageClass.isAssignableFrom(messageClass)) {
      throw new IllegalArgumentException("Message classes must extend GeneratedMessage or GeneratedMessageLite");
    }
  }

  private static final Class<?> generatedMessageClass;

  /**
   * Schemas for unknown fields. The first two are created reflectively and are null where the
   * UnknownFieldSetSchema class is not available.
   */
  private static final UnknownFieldSchema<?, ?> fullUnknownFieldSchema;
  private static final UnknownFieldSchema<?, ?> unknownFieldSchemaLite;
  private static final UnknownFieldSchema<?, ?> unknownFieldSetLiteSchema;

  static {
    // Any Throwable leaves clazz null, and validateMessageClass then accepts every class.
    Class<?> clazz = null;
    try {
      clazz = Class.forName("com.google.protobuf.GeneratedMessageV3");
    } catch (Throwable t) {
      // not available in this runtime
    }
    generatedMessageClass = clazz;
    // Both are null when UnknownFieldSetSchema cannot be loaded or constructed. The flag is passed
    // to its boolean constructor.
    fullUnknownFieldSchema = newUnknownFieldSchema(false);
    unknownFieldSchemaLite = newUnknownFieldSchema(true);
    unknownFieldSetLiteSchema = new UnknownFieldSetLiteSchema();
  }

  public static UnknownFieldSchema<?, ?> getUnknownFieldSchemaLite() {
    return unknownFieldSchemaLite;
  }

  public static UnknownFieldSchema<?, ?> getUnknownFieldSetLiteSchema() {
    return unknownFieldSetLiteSchema;
  }

  public static UnknownFieldSchema<?, ?> getFullUnknownFieldSchema() {
    return fullUnknownFieldSchema;
  }

  private static UnknownFieldSchema<?, ?> newUnknownFieldSchema(boolean proto3) {
    try {
      Class<?> clazz = Class.forName("com.google.protobuf.UnknownFieldSetSchema");
      return (UnknownFieldSchema<?, ?>) clazz.getConstructor(boolean.class).newInstance(proto3);
    } catch (Throwable t) {
      // any exception is fine, return null.
    }
    return null;
  }

  static boolean objectsEqual(Object a, Object b) {
    // Null-safe: two nulls are equal, and null never equals a non-null value.
    return a == b || (a != null && a.equals(b));
  }

  /**
   * Merges the field value at {@code offset} of src into the one of dest.
   */
  @SuppressWarnings("unchecked")
  static <T> void mergeMessageField(MergeSchema mergeSchema, T dest, T src, long offset) {
    Object destValue = UnsafeUtil.getObject(dest, offset);
    Object srcValue = UnsafeUtil.getObject(src, offset);
    // mergeSchema must be a LiteMergeSchema or this cast throws ClassCastException.
    Object mergedDest = ((LiteMergeSchema) mergeSchema).merge(destValue, srcValue);
    UnsafeUtil.putObject(dest, offset, mergedDest);
  }

  /**
   * Merges the unknown fields in src into dest.
   */
  static <T, UT, UB> void mergeUnknownFields(UnknownFieldSchema<UT, UB> unknownFieldSchema, T dest,
      T src) {
    // The casts below require a UnknownFieldSetLiteSchema and GeneratedMessage instances for both
    // dest and src.
    UT destUnknowns = unknownFieldSchema.getFromMessage(dest);
    UnknownFieldSetLiteSchema liteSchema = (UnknownFieldSetLiteSchema) unknownFieldSchema;
    UnknownFieldSet srcUnknowns = ((GeneratedMessage) src).unknownFields;
    UnknownFieldSet destSet = (UnknownFieldSet) destUnknowns;
    // Only concatenate when the source carries unknown fields.
    UnknownFieldSet merged = !srcUnknowns.equals(UnknownFieldSet.getDefaultInstance())
        ? UnknownFieldSet.concat(destSet, srcUnknowns) : destSet;
    ((GeneratedMessage) dest).unknownFields = merged;
  }

  static Object keepUnknownFields(int number, List<?> values, Object unknownFields,
      UnknownFieldSchema<?, ?> unknownFieldSchema) {
    return unknownFields;
  }

  /**
   * Removes from valueList every value that enumTesterByteUtil rejects and stores it as a varint
   * with the given field number in the unknown fields builder, creating the builder if needed.
   *
   * @param number the field number used for the rejected values.
   * @param valueList the values to filter; rejected values are removed from it.
   * @param enumTesterByteUtil tester for the values; if null, nothing is filtered.
   * @param unknown a builder for unknown fields, or null.
   * @param unknownFieldSchema the schema used to create and fill the builder.
   * @return the builder holding the rejected values, or the given {@code unknown} if none was needed.
   */
  static <UT, UB> UB filterEnumValues(int number, List<Integer> valueList,
                                      ProtoInternal.IntPredicate enumTesterByteUtil,
                                      UB unknown,
                                      UnknownFieldSchema <UT, UB> unknownFieldSchema) {
    if (enumTesterByteUtil == null) {
      return unknown;
    }

    // Kept values shift left to index j and the tail is cleared in one call. For example, [1, 9,
    // 2] with 9 rejected becomes [1, 2], with j = 2.
    if (valueList instanceof RandomAccess) {
      // Fast-path
      int j = 0;
      int size = valueList.size();
      for (int i = 0; i < size; i++) {
        int value = valueList.get(i);
        if (enumTesterByteUtil.test(value)) {
          // Skips the write until some value has been removed.
          if (i != j) {
            valueList.set(j, value);
          }
          j++;
        } else {
          if (unknown == null) {
            // Created lazily, so unknown stays null when every value passes.
            unknown = unknownFieldSchema.newBuilder();
          }
          unknownFieldSchema.addVarint(unknown, number, value);
        }
      }
      if (j != size) {
        valueList.subList(j, size).clear();
      }
      return unknown;
    }

    // Other lists are filtered through the iterator, so their iterator must support remove().
    for (Iterator<Integer> it = valueList.iterator(); it.hasNext(); ) {
      int value = it.next();
      if (!enumTesterByteUtil.test(value)) {
        if (unknown == null) {
          unknown = unknownFieldSchema.newBuilder();
        }
        unknownFieldSchema.addVarint(unknown, number, value);
        it.remove();
      }
    }
    return unknown;
  }

  /**
   * The builder may be new, so callers must keep the returned value instead of the one passed in.
   */
  static <UT, UB> UB addUnknownVarint(int fieldNumber, int value, UB unknown,
                                      UnknownFieldSchema <UT, UB> unknownFieldSchema) {
    if (unknown == null) {
      unknown = unknownFieldSchema.newBuilder();
    }
    unknownFieldSchema.addVarint(unknown, fieldNumber, value);
    return unknown;
  }
}
