package com.elnovio.testharness.taghandlers;

import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.server.config.manager.MutableSystemConfigurationImpl;
import com.elnovio.pl.system.server.config.manager.SystemConfiguration;

import gw.testharness.TestBase;

/**
 * For tests tagged as ChangesSystemConfig, this tag handler remembers the current
 * SystemConfiguration and initializes the mutable system config.
 * When restoreDependencies is called, the remembered SystemConfiguration is put back.
 */
public class ChangesSystemConfigTagHandler implements EnvironmentTagHandler {

  /**
   * Per instance, so restore only puts back the config that this same handler instance saved.
   */
  private SystemConfiguration _originalSystemConfig;

  /**
   * Saves the current config before init replaces it. Calling replace twice would save the mutable
   * one instead.
   */
  @Override
  public void replaceDependencies(TestBase testBase) {
    _originalSystemConfig = ServerDependencies.getSystemConfiguration();
    MutableSystemConfigurationImpl.init();
  }

  @Override
  public void restoreDependencies(TestBase testBase) {
    ServerDependencies.setSystemConfiguration(_originalSystemConfig);
  }

  @Override
  public Priority getPriority() {
    return Priority.NORMAL;
  }
}
