// Stand-in for the platform's type information of an entity type: its properties by name.
package gw.entity;

public interface IEntityTypeInfo {
  IQueryablePropertyInfo getProperty(String name);

  /** The name of the entity type shown to users. */
  String getDisplayName();

  /** The properties the entity type declares. */
  default java.util.List<IEntityPropertyInfo> getProperties() {
    // Empty unless a type overrides it; the platform lists them.
    return java.util.Collections.emptyList();
  }

  /** The arrays whose elements belong to an entity of the type. */
  default java.util.List<IArrayPropertyInfo> getCachedOwnedArraysInDMFile() {
    return java.util.Collections.emptyList();
  }

  /** The ordering constraints between the type's date columns; the stand-in types have none. */
  default java.util.List<IDateTimeOrdering> getDateTimeOrderings() {
    return java.util.Collections.emptyList();
  }
}
