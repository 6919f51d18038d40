// Stand-in for the platform's array property of an entity type.
package gw.entity;

public interface IArrayPropertyInfo extends IEntityPropertyInfo {
}
