/*
 * Declares lookup of a TypeFactory by class and a registration check.
 */
package unnamed;

interface TypeRegistry {
    TypeFactory getFactory(Class<?> cls);

    boolean isRegistered(Class<?> cls);
}
