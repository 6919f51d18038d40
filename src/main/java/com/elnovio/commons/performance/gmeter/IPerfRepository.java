package com.elnovio.commons.performance.gmeter;

/**
 * Pool of test data shared across load hosts, each host drawing from its own range.
 */
public interface IPerfRepository {
  public Object getPerfValue();

  /**
   * @return The number of elements in the repository
   */
  public int getDBSize();

  /**
   * @return The 1-based index of the number of the host in a multiple host run. For a single host run, this method
   * returns 1.
   */
  public int getLoadHostNumber();

  /**
   * @return The number of hosts that are going to execute this test. For a single host run, this returns 1.
   */
  public int getNumLoadHosts();

  /**
   * An amount by which the theoretical database size should be scaled to get the number of object actually in the
   * database. This is part of the mechanism that allows for multiple load hosts, each using a different range of
   * entity IDs (and possibly one other disjoint range of IDs as well) while actually populating every "slot" with an
   * actual entity.
   *
   * @return The database size factor
   */
  public double getPoolSizeFactor();

  /**
   * Check if the actual configuration of the repository matches the argument configuration
   */
  public boolean isConfigDifferent(int dbSize, int loadHostNumber, int numLoadHosts);
}
