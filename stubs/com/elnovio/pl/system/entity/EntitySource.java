// Stand-in for the platform's source of persisted entities.
package com.elnovio.pl.system.entity;

import entity.KeyableBean;

import gw.pl.persistence.core.Key;

public interface EntitySource {
  KeyableBean loadBean(Key id);
}
