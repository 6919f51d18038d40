package com.elnovio.pl.system.util;

import com.elnovio.pl.system.ClasspathHelper;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.logging.LoggingConfigurator;

import gw.testharness.v3.TypeSystemInitializer;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.InitializationError;

/**
 * Use this Runner in your test if it includes tests that require access to the type system.
 * It initializes the type system once, if it is not already initialized.
 *
 * Use @RunWith(RequiresTypeSystemRunner.class) annotation for your test
 */
public class RequiresTypeSystemRunner extends BlockJUnit4ClassRunner {
  static
  {
    // The static block runs once per class load, and this check skips setup when the type system
    // is already up.
    if (TypeSystemInitializer.shouldInitializeTypeSystem()) {
      // The classpath is restored before the type system starts, and logging is configured only
      // after it.
      ClasspathHelper.restoreJavaClassPath();
      TypeSystemInitializer.initializeTypeSystem();
      LoggingConfigurator.get().configureWithEnv(PLDependencies.getEnvironment());
    }
  }

  public RequiresTypeSystemRunner(Class<?> klass) throws InitializationError {
    super(klass);
  }
}
