package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Stores field values keyed by descriptor in a sorted array map; repeated fields hold a List, and
 * message fields may hold a LazyField that is resolved when read.
 */
final class ImmutableFieldSet<T extends ImmutableFieldSet.FieldDescriptorLite<T>> {

	/**
	 * Shared empty instance, already immutable when built, so it must never receive fields.
	 */
	private static final ImmutableFieldSet defaultInstance = new ImmutableFieldSet(true);

	private final SortedArrayMap<T, Object> fields;

	private boolean isImmutable;

	private boolean hasLazyField;

	private ImmutableFieldSet() {
		fields = SortedArrayMap.create(16);
	}

	@SuppressWarnings("unchecked")
	public static <T extends ImmutableFieldSet.FieldDescriptorLite<T>>
	ImmutableFieldSet<T> getDefaultInstance() {
		return defaultInstance;
	}

	boolean isEmpty() {
		return fields.isEmpty();
	}

	public boolean isImmutable() {
		return isImmutable;
	}

	public boolean isInitialized2() {
		// Full walks must cover both the array entries and the overflow entries of the map. An
		// empty set counts as initialized.
		for (int i = 0; i < fields.getNumArrayEntries(); i++) {
			if (!isEntryInitialized(fields.getArrayEntryAt(i))) {
				return false;
			}
		}
		for (final Map.Entry<T, Object> entry : fields.getOverflowEntries()) {
			if (!isEntryInitialized(entry)) {
				return false;
			}
		}
		return true;
	}

	/** Returns an iterator over all entries for this set. */
	public Iterator<Map.Entry<T, Object>> iterator2() {
		// Wraps only once a LazyField has been stored, so lazy values are resolved during
		// iteration; otherwise entries are returned as stored.
		if (hasLazyField) {
			return new LazyField.LazyFieldIterator<T>(fields.entrySet().iterator());
		} else {
			return fields.entrySet().iterator();
		}
	}

	/** Makes this {@link ImmutableFieldSet} and its field map immutable. */
	public void makeImmutable() {
		// Calling this again does nothing.
		if (isImmutable) {
			return;
		}
		fields.makeImmutable();
		isImmutable = true;
	}

	@Override
	public boolean equals(final Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof ImmutableFieldSet)) {
			return false;
		}

		final ImmutableFieldSet<?> other = (ImmutableFieldSet<?>) o;
		return fields.equals(other.fields);
	}

	@Override
	public int hashCode() {
		return fields.hashCode();
	}

	/** Retrieves a field. */
	public Object getField(T descriptor) {
		final Object o = fields.get(descriptor);
		// Lazy values are resolved here, so callers never receive the LazyField wrapper.
		if (o instanceof LazyField) {
			return ((LazyField) o).getValue2();
		}
		return o;
	}

	/** Sets a field. */
	public void setField(T descriptor, Object value) {
		// The descriptor must be an ExtensionDescriptor; any other type fails the cast.
		if (((GeneratedMessage.ExtensionDescriptor) descriptor).isRepeated) {
			if (!(value instanceof List)) {
				throw new IllegalArgumentException(
						"Wrong object type used with protocol message reflection.");
			}

			// Wrap the contents in a new list so that the caller cannot change the list's contents
			// after setting it.
			final List newList = new ArrayList();
			// Elements are checked in the copy; a wrongly typed element throws before anything is
			// stored.
			newList.addAll((List) value);
			for (final Object element : newList) {
				verifyType(((GeneratedMessage.ExtensionDescriptor) descriptor).type, element);
			}
			value = newList;
		} else {
			verifyType(((GeneratedMessage.ExtensionDescriptor) descriptor).type, value);
		}

		// Once set, the flag stays true even if the lazy value is later overwritten.
		if (value instanceof LazyField) {
			hasLazyField = true;
		}
		fields.put(descriptor, value);
	}

	/**
	 * Clones the FieldSet. The returned FieldSet will be mutable even if the original FieldSet was
	 * immutable.
	 *
	 * @return the newly cloned FieldSet
	 */
	@Override
	public ImmutableFieldSet<T> clone() {
		// Values are re-added through setField, so each repeated list is copied and every value is
		// checked again; message values themselves are shared.
		final ImmutableFieldSet<T> clone = new ImmutableFieldSet<>();
		for (int i = 0; i < fields.getNumArrayEntries(); i++) {
			final Map.Entry<T, Object> entry = fields.getArrayEntryAt(i);
			clone.setField(entry.getKey(), entry.getValue());
		}
		for (final Map.Entry<T, Object> entry : fields.getOverflowEntries()) {
			clone.setField(entry.getKey(), entry.getValue());
		}
		// Carries the flag over as is, even when no LazyField remains.
		clone.hasLazyField = hasLazyField;
		return clone;
	}

	// Builds the shared empty, immutable instance.
	private ImmutableFieldSet(final boolean dummy) {
		fields = SortedArrayMap.create(0);
		makeImmutable();
		makeImmutable();
	}

	/** Adds a field value to a repeating field. */
	@SuppressWarnings("unchecked")
	public void addRepeatedField2(final T descriptor, final Object value) {
		// Only repeated fields accept appends; the value is type-checked before the list is
		// touched.
		if (!((GeneratedMessage.ExtensionDescriptor) descriptor).isRepeated) {
			throw new IllegalArgumentException(
					"addRepeatedField() can only be called on repeated fields.");
		}

		verifyType(((GeneratedMessage.ExtensionDescriptor) descriptor).type, value);

		// The stored List is appended in place; a missing field first gets a new empty list in the
		// map.
		final Object existingValue = getField(descriptor);
		final List list;
		if (existingValue == null) {
			list = new ArrayList();
			fields.put(descriptor, list);
		} else {
			list = (List) existingValue;
		}

		list.add(value);
	}

	/**
	 * Verifies that the given object is of the correct type to be a valid value for the given field.
	 */
	private void verifyType(
			final FieldDescriptorType type,
			final Object value) {
		ByteUtil.requireNonNull(value);

		boolean isValid = false;
		// Cases follow the ordinal of the field's Java type.
		switch (type.getLiteJavaType().ordinal()) {
			case 0:
				isValid = value instanceof Integer;
				break;
			case 1:
				isValid = value instanceof Long;
				break;
			case 2:
				isValid = value instanceof Float;
				break;
			case 3:
				isValid = value instanceof Double;
				break;
			case 4:
				isValid = value instanceof Boolean;
				break;
			case 5:
				isValid = value instanceof String;
				break;
			case 6:
				// Raw byte arrays are accepted along with ByteString; merges copy byte arrays.
				isValid = value instanceof ByteString || value instanceof byte[];
				break;
			case 7:
				isValid = value instanceof Integer || value instanceof ByteUtil.Marker;
				break;
			case 8:
				isValid = value instanceof MessageLite
						|| value instanceof LazyField;
				break;
			default:
				break;
		}

		if (!isValid) {
			throw new IllegalArgumentException(
					"Wrong object type used with protocol message reflection.");
		}
	}

	/** See {@link unnamed.ImmutableFieldSet#mergeFrom(ImmutableFieldSet)}. */
	private void mergeEntry(final Map.Entry<T, Object> entry) {
		final T descriptor = entry.getKey();
		Object otherValue = entry.getValue();
		// Incoming lazy values are resolved first, so merged values are never lazy.
		if (otherValue instanceof LazyField) {
			otherValue = ((LazyField) otherValue).getValue2();
		}
		final GeneratedMessage.ExtensionDescriptor extension =
				(GeneratedMessage.ExtensionDescriptor) descriptor;
		// Repeated values append to the existing list and never replace it, e.g. [a] merged with
		// [b, c] gives [a, b, c].
		if (extension.isRepeated) {
			Object value = getField(descriptor);
			if (value == null) {
				value = new ArrayList();
			}
			for (final Object element : ((List) otherValue)) {
				((List) value).add(copyValue(element));
			}
			fields.put(descriptor, value);
		} else if (extension.getJavaType() == JavaType.MESSAGE) {
			final Object value = getField(descriptor);
			if (value == null) {
				fields.put(descriptor, copyValue(otherValue));
			} else {
				// Merge the messages.
				final GeneratedMessage.Builder builder =
						(GeneratedMessage.Builder) ((GeneratedMessage) value).newBuilderForType();
				builder.mergeFrom((GeneratedMessage) otherValue);
				final GeneratedMessage newValue = builder.buildPartial();
				if (!newValue.isInitialized()) {
					throw new UninitializedMessageException();
				}
				fields.put(descriptor, newValue);
			}
		} else {
			// For any other singular field the incoming value replaces the current one.
			fields.put(descriptor, copyValue(otherValue));
		}
	}

	/** Checks if all required fields in a message are set. */
	private static <T extends FieldDescriptorLite<T>> boolean isEntryInitialized(
			final Map.Entry<T, Object> entry) {
		final GeneratedMessage.ExtensionDescriptor descriptor =
				(GeneratedMessage.ExtensionDescriptor) entry.getKey();
		// Only message-typed entries can be uninitialized; every other entry passes.
		if (descriptor.getJavaType() == JavaType.MESSAGE) {
			if (descriptor.isRepeated) {
				for (final MessageLite element : (List<MessageLite>) entry.getValue()) {
					if (!element.isInitialized()) {
						return false;
					}
				}
			} else {
				final Object value = entry.getValue();
				if (value instanceof MessageLite) {
					if (!((MessageLite) value).isInitialized()) {
						return false;
					}
				} else if (value instanceof LazyField) {
					// Lazy fields are always initialized.
					return true;
				} else {
					// A singular message field holding anything but a message or a LazyField is
					// rejected.
					throw new IllegalArgumentException(
							"Wrong object type used with protocol message reflection.");
				}
			}
		}
		return true;
	}

	/** Merges {@code other} into the map of fields in this message. */
	public void mergeFrom(final ImmutableFieldSet<T> other) {
		// Array entries are merged before overflow entries.
		for (int i = 0; i < other.fields.getNumArrayEntries(); i++) {
			mergeEntry(other.fields.getArrayEntryAt(i));
		}
		for (final Map.Entry<T, Object> entry : other.fields.getOverflowEntries()) {
			mergeEntry(entry);
		}
	}

	/**
	 * Clone the value so that modifications do not affect the original copy. Only byte arrays are
	 * copied; other values are returned as they are.
	 */
	private static Object copyValue(final Object value) {
		// Byte arrays are copied so later writes to either array do not reach the other.
		if (value instanceof byte[]) {
			final byte[] copy = new byte[((byte[])value).length];
			System.arraycopy(value, 0, copy, 0, copy.length);
			return copy;
		} else {
			return value;
		}
	}

	/** A descriptor for fields. */
	public interface FieldDescriptorLite<T extends FieldDescriptorLite<T>>
			extends Comparable<T> {
	}

}
