/*
 * Reads, merges, freezes and makes writable the list stored in a message field, reaching the field
 * by a raw offset through UnsafeUtil. One shared accessor handles fields that always hold protobuf
 * lists; the other handles fields that may hold plain, read-only, lazy or protobuf lists. Callers
 * take an accessor from a static getter and pass it a message and a field offset; any operation
 * that swaps the list writes the new list back into the same field.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Abstract class used to get and merge list fields based on the field type.
 */
abstract class ListFieldAccessor {

  private static final ListFieldAccessor UNMODIFIABLE_LIST_ACCESSOR = new UnmodifiableListAccessor();
  private static final ListFieldAccessor PROTOBUF_LIST_ACCESSOR = new ProtobufListAccessor();

  /**
   * Freezes the list held in the field, either in place or by storing a read-only replacement.
   */
  abstract void makeImmutable(Object message, long offset);

  /**
   * Appends the source message's list to the destination's list at the same offset; the source
   * field is only read.
   */
  abstract <L> void mergeList(Object destMessage, Object sourceMessage, long offset);

  /**
   * Returns a writable list for the field, replacing the field's list when it is not writable.
   */
  abstract <L> List<L> getMutableList(Object message, long offset);

  ListFieldAccessor() {}

  static ListFieldAccessor getUnmodifiableAccessor() {
    return UNMODIFIABLE_LIST_ACCESSOR;
  }

  static ListFieldAccessor getProtobufAccessor() {
    return PROTOBUF_LIST_ACCESSOR;
  }

  /** Handles list fields that always hold protobuf lists. */
  @SuppressWarnings("unchecked")
  private static final class ProtobufListAccessor extends ListFieldAccessor {
    static <E> ProtoInternal.ProtoList<E> getProtobufList(Object message, long offset) {
      return (ProtoInternal.ProtoList<E>) UnsafeUtil.getObject(message, offset);
    }

    ProtobufListAccessor() {
      super();
    }

    @Override
    void makeImmutable(Object message, long offset) {
      ProtoInternal.ProtoList<?> list = getProtobufList(message, offset);
      ((AbstractProtoList) list).makeImmutable();
    }

    @Override
    <L> void mergeList(Object destMessage, Object sourceMessage, long offset) {
      ProtoInternal.ProtoList<L> dest = getProtobufList(destMessage, offset);
      ProtoInternal.ProtoList<L> src = getProtobufList(sourceMessage, offset);
      int size1 = dest.size();
      int size2 = src.size();
      // Nothing is copied when either side is empty. Example: dest holds 3 read-only items and src
      // holds 2, so a mutable copy with capacity 5 gets the 2 appended.
      if (size1 > 0 && size2 > 0) {
        if (!dest.isMutable()) {
          dest = dest.mutableCopyWithCapacity(size1 + size2);
        }
        dest.addAll(src);
      }
      // With an empty dest, the field takes the source list object itself, so both messages then
      // share it; with an empty src, the dest list stays.
      List<L> merged = (size1 > 0) ? dest : src;
      UnsafeUtil.putObject(destMessage, offset, merged);
    }

    /**
     * Gets a mutable list for the given field {@code offset}. If the field already contains a mutable list, the list
     * is returned as is. Otherwise a mutable copy with a larger capacity is created and stored in the field.
     */
    @Override
    <L> List<L> getMutableList(Object message, long offset) {
      ProtoInternal.ProtoList<L> list = getProtobufList(message, offset);
      if (!list.isMutable()) {
        // Replace the current field with a mutable version of itself.
        int size = list.size();
        // Capacity doubles the size and starts at 10 for an empty list, so 4 items give a capacity
        // of 8.
        int newSize = (size == 0) ? 10 : size * 2;
        list = list.mutableCopyWithCapacity(newSize);
        UnsafeUtil.putObject(message, offset, list);
      }
      return list;
    }
  }

  /**
   * Handles fields whose list may be a plain list, a Collections read-only wrapper, a lazy string
   * list or a protobuf list, choosing by the runtime type.
   */
  private static final class UnmodifiableListAccessor extends ListFieldAccessor {
    /** Reference to {@code Collections.unmodifiableList()} so we can test for unmodifiable lists. */
    private static final Class<?> UNMODIFIABLE_LIST_CLASS = Collections.unmodifiableList(Collections.emptyList())
        .getClass();

    UnmodifiableListAccessor() {
      super();
    }

    @Override
    void makeImmutable(Object message, long offset) {
      List<?> list = (List<?>) UnsafeUtil.getObject(message, offset);
      // Lazy string lists are replaced by their copy, and wrappers of the probed read-only class
      // are left alone. Protobuf lists are frozen in place without writing the field. Any other
      // list is wrapped read-only and stored.
      if (list instanceof JsonSequence) {
        list = ((JsonSequence) list).copy();
      } else if (UNMODIFIABLE_LIST_CLASS.isAssignableFrom(list.getClass())) {
        return;
      } else if (list instanceof ProtoMutable && list instanceof ProtoInternal.ProtoList) {
        ProtoInternal.ProtoList<?> protoList = (ProtoInternal.ProtoList<?>) list;
        if (protoList.isMutable()) {
          ((AbstractProtoList) protoList).makeImmutable();
        }
        return;
      } else {
        list = Collections.unmodifiableList(list);
      }

      UnsafeUtil.putObject(message, offset, list);
    }

    @SuppressWarnings("unchecked")
    @Override
    <L> void mergeList(Object destMessage, Object sourceMessage, long offset) {
      List<L> list = (List<L>) UnsafeUtil.getObject(sourceMessage, offset);
      // Makes the destination writable, with room for the source's items, before anything is
      // appended.
      List<L> mutableList = ensureMutableList(destMessage, offset, list.size());

      int size1 = mutableList.size();
      int size2 = list.size();
      if (size1 > 0 && size2 > 0) {
        mutableList.addAll(list);
      }

      // An empty dest ends up pointing at the source list, which replaces the fresh list that
      // ensureMutableList just stored.
      List<L> merged = (size1 > 0) ? mutableList : list;
      UnsafeUtil.putObject(destMessage, offset, merged);
    }

    @Override
    <L> List<L> getMutableList(Object message, long offset) {
      // Requests an extra capacity of 10 for new or copied lists.
      return ensureMutableList(message, offset, 10);
    }

    @SuppressWarnings("unchecked")
    private static <L> List<L> ensureMutableList(Object message, long offset, int additionalCapacity) {
      List<L> current = (List<L>) UnsafeUtil.getObject(message, offset);
      // An empty list is always replaced by a fresh list of the same kind, sized to
      // additionalCapacity.
      if (current.isEmpty()) {
        List<L> defaultList;
        if (current instanceof JsonSequence) {
          defaultList = (List<L>) new LazyStringArrayList(additionalCapacity);
        } else if (current instanceof ProtoMutable && current instanceof ProtoInternal.ProtoList) {
          defaultList = ((ProtoInternal.ProtoList<L>) current).mutableCopyWithCapacity(additionalCapacity);
        } else {
          defaultList = new ArrayList<>(additionalCapacity);
        }
        UnsafeUtil.putObject(message, offset, defaultList);
        return defaultList;
      } else if (UNMODIFIABLE_LIST_CLASS.isAssignableFrom(current.getClass())) {
        // Read-only wrappers are copied into an ArrayList, so 3 items with additionalCapacity 10
        // give a capacity of 13.
        List<L> newList = new ArrayList<>(current.size() + additionalCapacity);
        newList.addAll(current);
        UnsafeUtil.putObject(message, offset, newList);
        return newList;
      } else if (current instanceof LazyListMarker) {
        // Inserting at index 0 of the new empty list copies the lazy items in order.
        LazyStringArrayList lazyList = new LazyStringArrayList(current.size() + additionalCapacity);
        lazyList.addAll(lazyList.size(), (LazyListMarker) current);
        UnsafeUtil.putObject(message, offset, lazyList);
        return (List<L>) lazyList;
      } else if (current instanceof ProtoMutable && current instanceof ProtoInternal.ProtoList) {
        ProtoInternal.ProtoList<L> protoList = (ProtoInternal.ProtoList<L>) current;
        if (!protoList.isMutable()) {
          protoList = protoList.mutableCopyWithCapacity(current.size() + additionalCapacity);
          UnsafeUtil.putObject(message, offset, protoList);
          return protoList;
        }
      }
      // Any other list, including a protobuf list that is already mutable, is returned unchanged.
      return current;
    }
  }
}
