// Stand-in for the platform's type information of an entity type: its properties by name.
package gw.entity;

public interface IEntityTypeInfo {
  IQueryablePropertyInfo getProperty(String name);
}
