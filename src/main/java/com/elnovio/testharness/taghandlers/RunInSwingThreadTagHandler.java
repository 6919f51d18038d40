/*
 * Prepares a test that needs a display-capable AWT and debugging turned on. replaceDependencies
 * saves the current java.awt.headless property and debuggable flag, then forces headless off and
 * debuggable on. restoreDependencies puts both back.
 */
package com.elnovio.testharness.taghandlers;

import gw.lang.debugger.AbstractDebugManager;
import gw.testharness.TestBase;

public class RunInSwingThreadTagHandler implements EnvironmentTagHandler {

  private String _originalHeadlessParam;
  private boolean _wasDebuggable;

  @Override
  public void replaceDependencies(TestBase test) {
    _originalHeadlessParam = System.getProperty("java.awt.headless");
    _wasDebuggable = AbstractDebugManager.isDebuggable();
    AbstractDebugManager.setDebuggable(true);
    System.setProperty("java.awt.headless", String.valueOf(false));
  }

  @Override
  public void restoreDependencies(TestBase test) {
    AbstractDebugManager.setDebuggable(_wasDebuggable);
    // A property that was unset before is cleared rather than set, because System.setProperty
    // rejects a null value.
    if ( _originalHeadlessParam == null ) {
      System.clearProperty("java.awt.headless");
    }
    else {
      System.setProperty("java.awt.headless", _originalHeadlessParam);
    }
  }

  @Override
  public EnvironmentTagHandler.Priority getPriority() {
    return Priority.NORMAL;
  }
}
