package com.elnovio.testharness.mock;

import com.elnovio.testharness.GosuInitHelper;

import gw.lang.init.GosuInitialization;
import gw.lang.reflect.TypeSystem;

/**
 * Sets up the type system for tests that run outside a server.
 */
public class GosuUtil {
  private GosuUtil() {
  }

  /**
   * Initializes the type system on the default module path, unless it is set up already.
   */
  public static void initializeGosu() {
    // Only the first call initializes the type system; later calls from other tests do nothing.
    if (!GosuInitialization.instance(TypeSystem.getExecutionEnvironment()).isInitialized()) {
      GosuInitHelper.initGosu();
    }
  }
}
