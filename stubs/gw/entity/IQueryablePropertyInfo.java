// Stand-in for the platform's property of an entity that queries can use.
package gw.entity;

public interface IQueryablePropertyInfo extends IEntityPropertyInfo {
  gw.lang.reflect.IPropertyAccessor getAccessor();
}
