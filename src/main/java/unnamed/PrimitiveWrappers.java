/*
 * Maps each primitive class, void included, to its wrapper class through a table built once in the
 * static block. isPrimitive tests membership in that table. wrapPrimitive converts a primitive
 * class to its wrapper and returns any other class unchanged.
 */
package unnamed;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class PrimitiveWrappers {
    /**
     * Read-only after class initialization. Its keys are the nine primitive classes, boolean
     * through short plus void.
     */
    private static final Map<Class<?>, Class<?>> primitiveToWrapper;

    /**
     * Only primitive Class objects match. A wrapper such as Integer.class, or a non-Class Type
     * such as a parameterized type, gives false.
     */
    public static boolean isPrimitive(Type type) {
        return primitiveToWrapper.containsKey(type);
    }

    /**
     * For example, int.class gives Integer.class, while String.class or Integer.class come back as
     * passed. A null argument throws NullPointerException.
     */
    public static <T> Class<T> wrapPrimitive(Class<T> klass) {
        if (klass == null) {
            throw new NullPointerException();
        }
        // The cast holds because a primitive's Class object is typed with its wrapper; for
        // example, int.class is a Class<Integer>.
        @SuppressWarnings("unchecked")
        Class<T> cls = (Class<T>) primitiveToWrapper.get(klass);
        return cls == null ? klass : cls;
    }

    static {
        // Capacity 16 at the default 0.75 load factor allows 12 entries before resizing, enough
        // for the nine put here.
        Map<Class<?>, Class<?>> primitiveToWrapper2 = new HashMap<>(16);
        Map<Class<?>, Class<?>> wrapperToPrimitive = new HashMap<>(16);
        Class<Boolean> primitiveClass = boolean.class;
        primitiveToWrapper2.put(primitiveClass, Boolean.class);
        wrapperToPrimitive.put(Boolean.class, primitiveClass);
        Class<Byte> primitiveClass2 = byte.class;
        primitiveToWrapper2.put(primitiveClass2, Byte.class);
        wrapperToPrimitive.put(Byte.class, primitiveClass2);
        Class<Character> primitiveClass3 = char.class;
        primitiveToWrapper2.put(primitiveClass3, Character.class);
        wrapperToPrimitive.put(Character.class, primitiveClass3);
        Class<Double> primitiveClass4 = double.class;
        primitiveToWrapper2.put(primitiveClass4, Double.class);
        wrapperToPrimitive.put(Double.class, primitiveClass4);
        Class<Float> primitiveClass5 = float.class;
        primitiveToWrapper2.put(primitiveClass5, Float.class);
        wrapperToPrimitive.put(Float.class, primitiveClass5);
        Class<Integer> primitiveClass6 = int.class;
        primitiveToWrapper2.put(primitiveClass6, Integer.class);
        wrapperToPrimitive.put(Integer.class, primitiveClass6);
        Class<Long> primitiveClass7 = long.class;
        primitiveToWrapper2.put(primitiveClass7, Long.class);
        wrapperToPrimitive.put(Long.class, primitiveClass7);
        Class<Short> primitiveClass8 = short.class;
        primitiveToWrapper2.put(primitiveClass8, Short.class);
        wrapperToPrimitive.put(Short.class, primitiveClass8);
        Class<Void> primitiveClass9 = void.class;
        primitiveToWrapper2.put(primitiveClass9, Void.class);
        wrapperToPrimitive.put(Void.class, primitiveClass9);
        primitiveToWrapper = Collections.unmodifiableMap(primitiveToWrapper2);
        Collections.unmodifiableMap(wrapperToPrimitive);
    }
}
