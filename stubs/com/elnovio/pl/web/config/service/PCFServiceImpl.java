// Stand-in for the platform's service of page configuration (PCF) files, over a loader.
package com.elnovio.pl.web.config.service;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.config.loader.PCFFileLoader;

public class PCFServiceImpl implements PCFService {
  private final PCFFileLoader _loader;

  public PCFServiceImpl(PCFFileLoader loader) {
    _loader = loader;
  }

  public PCFFileLoader getLoader() {
    return _loader;
  }

  /** Registers the service as the platform's PCF service. */
  protected static void configureAndRegisterAsDependency(PCFServiceImpl service) {
    PLDependencies.setPCFService(service);
  }

  public void clearNodeMap() {
  }
}
