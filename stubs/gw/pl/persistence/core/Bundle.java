// Stand-in for the platform's gw.pl.persistence.core.Bundle: a unit of work holding entities.
package gw.pl.persistence.core;

import entity.KeyableBean;

public interface Bundle {
  KeyableBean loadBean(Key id);

  /** The bundle itself. */
  default Bundle getBundle() {
    return this;
  }

  Bean newBeanInstance(gw.entity.IEntityType type, java.util.List<?> requiredValues);

  void commit();
}
