// Stand-in for the platform's helpers on entity keys.
package com.elnovio.pl.system.entity;

import entity.KeyableBean;

import gw.pl.persistence.core.Key;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public class KeyUtil {
  /** The keys of the entities. */
  public static Set<Key> getIds(Collection beans) {
    Set<Key> ids = new LinkedHashSet<Key>();
    for (Object bean : beans) {
      ids.add(((KeyableBean) bean).getID());
    }
    return ids;
  }
}
