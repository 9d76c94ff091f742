/*
 * Chooses, for a requested type, an ObjectConstructor that makes new instances of it. get tries a
 * fixed order: a factory registered for the exact, possibly generic, type; one registered for the
 * raw class; the class's no-argument constructor; a stock implementation for collection and map
 * interfaces; and finally a ReflectiveConstructor. Each step returns as soon as it yields
 * something, so registered factories take precedence over everything else. The factory map is kept
 * as passed, and the shared reflection helper makes constructors accessible.
 */
package unnamed;

import java.lang.reflect.Constructor;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.EnumSet;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ConcurrentNavigableMap;

public final class ConstructorConstructor {
	
  private final Map<Type /* interface */, TypeInstanceFactory<?> /* implementation */> instanceCreators;
  private final ReflectionAccessor2 unsafeAllocator = ReflectionAccessor2.getInstance();

  public ConstructorConstructor(Map<Type, TypeInstanceFactory<?>> instanceCreators) {
    this.instanceCreators = instanceCreators;
  }

  public <T> ObjectConstructor<T> get(TypeToken<T> typeToken) {
    final Type type = typeToken.getType();
    Class<? super T> rawType = typeToken.getRawType();

    // A factory keyed by the full generic type, e.g. List<String>, is preferred over one keyed by
    // the raw List.
    @SuppressWarnings("unchecked") // types must agree
        // 通过扩展注册工厂方法实例化
        final TypeInstanceFactory<T> creator = (TypeInstanceFactory<T>) instanceCreators.get(type);
    if (creator != null) {
      return new ObjectConstructor<T>() {
        public T construct() {
          return creator.createInstance(type);
        }
      };
    }

    @SuppressWarnings("unchecked") // types must agree
        TypeInstanceFactory<T> rawTypeCreator =
        (TypeInstanceFactory<T>) instanceCreators.get(rawType);
    if (rawTypeCreator != null) {
      return new ObjectConstructor<T>() {
        public T construct() {
          // Even when it is matched by the raw class, the factory receives the full generic type.
          return rawTypeCreator.createInstance(type);
        }
      };
    }

    ObjectConstructor<T> defaultConstructor = newDefaultConstructor(rawType);
    if (defaultConstructor != null) {
      return defaultConstructor;
    }

    ObjectConstructor<T> defaultImplementation = newDefaultImplementationConstructor(type, rawType);
    if (defaultImplementation != null) {
      return defaultImplementation;
    }

    // Last resort for types with no registered factory, no no-arg constructor and no stock
    // implementation.
    return newUnsafeAllocator(type, rawType);
  }

  private <T> ObjectConstructor<T> newDefaultConstructor(Class<? super T> rawType) {
    // getDeclaredConstructor with no arguments finds a no-arg constructor of any visibility;
    // interfaces and classes with only parameterized constructors throw NoSuchMethodException and
    // yield null, so get moves on.
    try {
      //返回默认不带参数的构造函数
      final Constructor<? super T> constructor = rawType.getDeclaredConstructor();
      // 尝试设置可访问性
      if (!constructor.isAccessible()) {
        // Non-public constructors are made accessible here so that construct can call them.
        unsafeAllocator.makeAccessible(constructor);
      }
      return new DefaultConstructorCreator(this, constructor);
    } catch (NoSuchMethodException e) {
      return null;
    }
  }
  /**
   * Constructors for common interface types like Map and List and their subtypes.
   */
  @SuppressWarnings("unchecked") // use runtime checks to guarantee that 'T' is what it is
  private <T> ObjectConstructor<T> newDefaultImplementationConstructor(
      final Type type, Class<? super T> rawType) {
    /** 集合接口实现构造器 */
    if (Collection.class.isAssignableFrom(rawType)) {
      // Subtypes are tested before their supertypes: SortedSet and EnumSet come before Set, since
      // either would also match Set.
      if (SortedSet.class.isAssignableFrom(rawType)) {
        return new SortedSetConstructor(this);
      } else if (EnumSet.class.isAssignableFrom(rawType)) {
        return new EnumSetConstructor(this, type);
      } else if (Set.class.isAssignableFrom(rawType)) {
        return new SetConstructor(this);
      } else if (Queue.class.isAssignableFrom(rawType)) {
        return new QueueConstructor(this);
      } else {
        return new CollectionConstructor(this);
      }
    }

    /* Map接口实现构造器 */
    if (Map.class.isAssignableFrom(rawType)) {
      // ConcurrentNavigableMap is tested first because it is both a ConcurrentMap and a SortedMap.
      if (ConcurrentNavigableMap.class.isAssignableFrom(rawType)) {
        return new ConcurrentNavigableMapConstructor(this);
      } else if (ConcurrentMap.class.isAssignableFrom(rawType)) {
        return new ConcurrentMapConstructor(this);
      } else if (SortedMap.class.isAssignableFrom(rawType)) {
        return new SortedMapConstructor(this);
      } else if (!(type instanceof ParameterizedType)
              || String.class.isAssignableFrom(
                  TypeToken.get(((ParameterizedType) type).getActualTypeArguments()[0]).getRawType())) {
        // 不是参数化类型，或者键类型可赋值给String
        return new ConstructorFactory(this);
      } else {
        // Reached for parameterized maps whose key type is not a String, e.g. Map<Integer, Foo>; a
        // raw Map or Map<String, Foo> takes the branch above.
        return new MapConstructor(this);
      }
    }

    // Any other type returns null, so get falls through to the reflective allocator.
    return null;
  }

  private <T> ObjectConstructor<T> newUnsafeAllocator(
      final Type type, final Class<? super T> rawType) {
    return new ReflectiveConstructor(this, rawType, type);
  }

  @Override
  public String toString() {
    return instanceCreators.toString();
  }
}
