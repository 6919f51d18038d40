/*
 * Contract for an action that fills in or changes a given bean.
 */
package gw.api.databuilder.populator;

import gw.pl.persistence.core.Bean;

public interface BeanPopulator<T extends Bean> {
  public void execute(T bean);
}
