package com.elnovio.pl.system.util;

import com.elnovio.modules.ConfigFileAccess;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.InitializationError;

/**
 * Use this Runner in your test if it includes tests that require access to the configs.
 *
 * Use @RunWith(RequiresConfigFileAccessRunner.class) annotation for your test
 */
public class RequiresConfigFileAccessRunner extends BlockJUnit4ClassRunner {
  static
  {
    // Runs once when this class loads, so configs are ready before any test class using this
    // runner is built.
    ConfigFileAccess.initIfNecessary();
  }

  public RequiresConfigFileAccessRunner(Class<?> klass) throws InitializationError {
    super(klass);
  }
}
