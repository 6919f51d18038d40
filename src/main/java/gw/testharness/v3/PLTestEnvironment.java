/*
 * Base test environment that restores the Java classpath before initializing the type system, and
 * by default requires no properties.
 */
package gw.testharness.v3;

import com.elnovio.pl.system.ClasspathHelper;

import gw.test.TestEnvironment;

import java.util.Collections;
import java.util.Map;

public abstract class PLTestEnvironment extends TestEnvironment {
  
  protected static Class LAST_REMOTELY_INITIALIZED_ENVIRONMENT_CLASS = null;

  @Override
  public void initializeTypeSystem() {
    ClasspathHelper.restoreJavaClassPath();
    TypeSystemInitializer.initializeTypeSystem();
  }

  public Map<String, String> getRequiredProperties() {
    return Collections.emptyMap();
  }
}
