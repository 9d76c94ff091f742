package unnamed;

/**
 * Object constructor that creates a new {@link gq0} instance.
 */
class ConstructorFactory implements ObjectConstructor {
    /**
     * The argument is not kept, because construct needs no state.
     */
    ConstructorFactory(ConstructorConstructor constructorConstructor) {
    }

    @Override
    public Object construct() {
        return new gq0<>();
    }
}
