/*
 * Base repository that fixes the database size, this load host's number and the load host count at
 * construction and exposes them read-only. isConfigDifferent returns true when any of the three
 * given values differs from the stored ones.
 */
package com.elnovio.commons.performance.gmeter;

public abstract class AbstractPerfRepository implements IPerfRepository {

  private final int _dbSize;

  private final int _loadHostNumber;

  private final int _numLoadHosts;

  public AbstractPerfRepository(int dbSize, int loadHostNumber, int numLoadHosts) {
    _dbSize = dbSize;
    _loadHostNumber = loadHostNumber;
    _numLoadHosts = numLoadHosts;
  }

  public int getDBSize() {
    return _dbSize;
  }

  public int getLoadHostNumber() {
    return _loadHostNumber;
  }

  public int getNumLoadHosts() {
    return _numLoadHosts;
  }

  public boolean isConfigDifferent(int dbSize, int loadHostNumber, int numLoadHosts) {
    return _dbSize != dbSize ||
           _loadHostNumber != loadHostNumber ||
           _numLoadHosts != numLoadHosts;
  }

}
