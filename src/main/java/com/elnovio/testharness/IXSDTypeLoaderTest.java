package com.elnovio.testharness;

import java.io.File;
import java.util.Map;

/**
 * Implemented by tests if they need to add types in their test setup.
 */
public interface IXSDTypeLoaderTest {
  /**
   * Maps each name to the schema file to register during test setup.
   */
  public abstract Map<String, File> getSchemasToRegister();
}
