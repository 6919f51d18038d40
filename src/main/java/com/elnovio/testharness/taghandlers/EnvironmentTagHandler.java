/*
 * Handlers that replace test dependencies and later restore them, each reporting a Priority value.
 */
package com.elnovio.testharness.taghandlers;

import gw.testharness.TestBase;

public interface EnvironmentTagHandler {
  enum Priority { INCLUDE_MODULES, SOAP_LOCAL, NORMAL, LATER }

  void replaceDependencies(TestBase test);
  void restoreDependencies(TestBase test);

  Priority getPriority();
}
