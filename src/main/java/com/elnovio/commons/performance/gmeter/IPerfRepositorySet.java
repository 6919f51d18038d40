/*
 * A single hook that sets up a group of performance repositories before they are used.
 */
package com.elnovio.commons.performance.gmeter;

public interface IPerfRepositorySet {
  public void initializePerfRepositories();
}
