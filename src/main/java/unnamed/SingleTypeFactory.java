/*
 * Adapter factory that returns one fixed adapter when the requested raw type is exactly either of
 * two stored classes, and null for any other type.
 */
package unnamed;

final class SingleTypeFactory implements AdapterFactory {
    final Class baseType;

    final ip0 adapter;

    final Class superType;

    SingleTypeFactory(Class baseType, Class superType, ip0 adapter) {
        this.baseType = baseType;
        this.superType = superType;
        this.adapter = adapter;
    }

    @Override
    public <T> ip0<T> create(so0 gson, lr0<T> typeToken) {
        // The match uses reference identity on the classes, so a subclass of either stored type
        // gets null rather than the adapter.
        Class<? super T> rawType = typeToken.a();
        return rawType != this.baseType && rawType != this.superType ? null : this.adapter;
    }

    @Override
    public String toString() {
        StringBuilder builder = StringUtils.newBuilder("Factory[type=");
        builder.append(this.baseType.getName());
        builder.append("+");
        builder.append(this.superType.getName());
        builder.append(",adapter=");
        builder.append(this.adapter);
        builder.append("]");
        return builder.toString();
    }
}
