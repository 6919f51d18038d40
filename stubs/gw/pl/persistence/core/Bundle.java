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

  /** A writable copy of the entity in this bundle (the entity itself when it is in this bundle already). */
  <T extends KeyableBean> T add(T bean);

  default Bean newBeanInstance(gw.entity.IEntityType type) {
    return newBeanInstance(type, java.util.Collections.emptyList());
  }

  /** Marks the entity to be removed when the bundle is committed. */
  void delete(KeyableBean bean);

  java.util.Collection<KeyableBean> getInsertedBeans();

  java.util.Collection<KeyableBean> getUpdatedBeans();

  java.util.Collection<KeyableBean> getRemovedBeans();
}
