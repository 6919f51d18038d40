// Stand-in for the platform's gw.entity.IEntityPropertyInfo: a property of an entity type.
package gw.entity;

import gw.lang.reflect.IPropertyInfo;

public interface IEntityPropertyInfo extends IPropertyInfo {
  IEntityType getOwnersType_Entity();
}
