/*
 * Converts JSON arrays to and from Java arrays of any component type, including generic array
 * types. The factory claims only array types, looks up an adapter for the component type and wraps
 * it in one adapter per array. read collects elements into a list first, because the length is
 * unknown until the closing bracket. It then copies them into an array created through
 * java.lang.reflect.Array, which also handles primitive component types. JSON null and a null
 * array map to each other in both directions.
 */
package unnamed;

import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Adapt an array of objects.
 */
public final class ArrayTypeAdapter<E> extends TypeAdapter<Object> {
  public static final AdapterFactory FACTORY = new AdapterFactory() {
    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
      Type type = typeToken.getType();
      // Returning null tells the caller this factory does not handle the type: a List<String> is
      // refused, while a String[] or a generic T[] passes.
      if (!(type instanceof GenericArrayType || type instanceof Class && ((Class<?>) type).isArray())) {
        return null;
      }

      Type componentType = GsonTypes.getArrayComponentType(type);
      TypeAdapter<?> componentTypeAdapter = gson.getAdapter(TypeToken.get(componentType));
      // The raw component class is what gets instantiated, so for a List<String>[] the array is
      // created with component class List.
      return new ArrayTypeAdapter(gson, componentTypeAdapter, GsonTypes.getRawType(componentType));
    }
  };

  private final Class<E> componentClass;
  private final TypeAdapter<E> elementAdapter;

  public ArrayTypeAdapter(Gson gson, TypeAdapter<E> componentTypeAdapter, Class<E> componentType) {
    this.elementAdapter = new ElementTypeAdapter<>(gson, componentTypeAdapter, componentType);
    this.componentClass = componentType;
  }

  @Override
  public Object read(JsonReader2 in) {
    if (in.peek() == JsonToken.NULL) {
      in.nextNull();
      return null;
    }

    List<E> list = new ArrayList<>();
    in.beginArray();
    while (in.hasNext()) {
      E instance = elementAdapter.read(in);
      list.add(instance);
    }
    in.endArray();
    int size = list.size();
    // An empty JSON array still reaches this point and yields a zero-length array, not null.
    Object array = Array.newInstance(componentClass, size);
    for (int i = 0; i < size; i++) {
      Array.set(array, i, list.get(i));
    }
    return array;
  }

  @SuppressWarnings("unchecked")
  @Override public void write(JsonWriter out, Object array) throws IOException {
    if (array == null) {
      out.nullValue();
      return;
    }

    out.beginArray();
    int length = Array.getLength(array);
    for (int i = 0; i < length; ++i) {
      Object value = Array.get(array, i);
      // The cast is unchecked, so a value of the wrong type only fails inside the element adapter.
      elementAdapter.write(out, (E) value);
    }
    out.endArray();
  }
}
