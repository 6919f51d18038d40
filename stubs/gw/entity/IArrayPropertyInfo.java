// Stand-in for the platform's array property of an entity type.
package gw.entity;

public interface IArrayPropertyInfo extends IEntityPropertyInfo {
  /** Whether the array is the foreign-key side of an edge table. */
  default boolean isEdgeFKArray() {
    return false;
  }
}
