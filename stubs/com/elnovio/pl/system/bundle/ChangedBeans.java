// Stand-in for the platform's set of beans changed in a bundle commit.
package com.elnovio.pl.system.bundle;

import entity.KeyableBean;

import java.util.Collection;

public interface ChangedBeans {
  Collection<KeyableBean> getUpdatedBeans();

  Collection<KeyableBean> getRemovedBeans();
}
