// Stand-in for the platform's EntityUtil.
package com.elnovio.commons.entity.type;

public class EntityUtil {
  /** The full type name of an entity, for example "Person" gives "entity.Person". */
  public static String getEntityTypeName(String relativeName) {
    return relativeName.startsWith("entity.") ? relativeName : "entity." + relativeName;
  }

  /** The properties of the type that are stored in its table: its columns (typekeys included) and links. */
  public static java.util.List<gw.entity.IEntityPropertyInfo> getAllDatabaseProperties(gw.entity.IEntityType type) {
    java.util.List<gw.entity.IEntityPropertyInfo> properties = new java.util.ArrayList<gw.entity.IEntityPropertyInfo>();
    for (java.util.Iterator<gw.entity.IEntityPropertyInfo> it = type.getEntityProperties(); it.hasNext(); ) {
      gw.entity.IEntityPropertyInfo property = it.next();
      com.elnovio.commons.entity.type2.IEntityPropInfoInternal internal = com.elnovio.pl.system.internal.InternalMethods.asIEntityPropInfoInternal(property);
      if (internal.isColumnInDb() || internal.isLink()) {
        properties.add(property);
      }
    }
    return properties;
  }
}
