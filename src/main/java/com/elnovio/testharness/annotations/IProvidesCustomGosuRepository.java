package com.elnovio.testharness.annotations;

import gw.lang.reflect.gs.IGosuClassRepository;

/**
 * <p> 
 * Associates a Product or Class to a object implementing {@link IGosuClassRepository}.
 * 
 */
public interface IProvidesCustomGosuRepository {
  /**
   * Supplies the Gosu class repository that the associated product or class should use.
   */
  IGosuClassRepository getClassRepositoryInstance();
}
