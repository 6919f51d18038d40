// Stand-in for the platform's EntityUtil.
package com.elnovio.commons.entity.type;

public class EntityUtil {
  /** The full type name of an entity, for example "Person" gives "entity.Person". */
  public static String getEntityTypeName(String relativeName) {
    return relativeName.startsWith("entity.") ? relativeName : "entity." + relativeName;
  }
}
