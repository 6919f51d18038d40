package com.elnovio.px.performance;

import com.elnovio.pl.performance.PerfResourceFactory;
import com.elnovio.pl.performance.gmeter.PlatformPerfRepositorySet;

/**
 * The perf repository set of the platform's own application (app code "px"): the platform's user
 * repository and data set definition, with no repositories of its own.
 */
public class PXPerfRepositorySet extends PlatformPerfRepositorySet {

  public PXPerfRepositorySet(String shortAppName, int dbSize, int dbSupportedUsers, int loadHostNumber,
                             int numLoadHosts, PerfResourceFactory perfResourceFactory) {
    // All arguments pass unchanged to the platform set, which sizes its repositories from them.
    super(shortAppName, dbSize, dbSupportedUsers, loadHostNumber, numLoadHosts, perfResourceFactory);
  }

  @Override
  protected void addRepositories() {
  }
}
