// Stand-in for the platform's generated entity Versionable.
package entity;

import com.elnovio.commons.entity.type2.StandInEntityType;

import gw.entity.IEntityType;

import java.util.function.Supplier;

/**
 * Exposes an entity's bean version.
 */
public interface Versionable extends KeyableBean {
  Supplier<IEntityType> TYPE = StandInEntityType.ref("Versionable");
  StandInEntityType.DynProp BEANVERSION_DYNPROP = new StandInEntityType.DynProp("BeanVersion");

  Integer getBeanVersion();
}
