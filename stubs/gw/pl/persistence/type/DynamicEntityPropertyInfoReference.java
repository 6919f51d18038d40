// Stand-in for the platform's reference to a property of an entity type, resolved by name.
package gw.pl.persistence.type;

public interface DynamicEntityPropertyInfoReference<T> {
  CharSequence getPropertyName();
}
