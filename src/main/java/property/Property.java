/*
 * Reads a V from a T through get. set throws unless a subclass overrides it, so a property is
 * read-only by default.
 */
package property;

public abstract class Property<T, V> {
  private final String name;
  private final Class<V> valueType;

  public Property(Class<V> type, String name) {
    this.name = name;
    this.valueType = type;
  }

  public String getName() {
    return name;
  }

  public abstract V get(T object);

  public void set(T object, V value) {
    throw new UnsupportedOperationException("Property " + getName() + " is read-only");
  }

}
