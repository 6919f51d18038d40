/*
 * Loads WSDLs into the shared SOAPOutboundRegistry instance before a test and clears that registry
 * afterwards. The public static Impl methods let the same setup and teardown run without a
 * TestBase.
 */
package com.elnovio.testharness.taghandlers;

import com.elnovio.pl.system.dependency.ImInUrConfig;
import com.elnovio.pl.system.webservices.typeloader.SOAPOutboundRegistry;

import gw.testharness.TestBase;

/**
 * This is a tag handler that loads local WSDLs using the Soap Outbound Registry.
 */
public class SOAPLocalTestTagHandler implements EnvironmentTagHandler, ImInUrConfig {

  @Override
  public void replaceDependencies(TestBase test) {
    replaceDependenciesImpl();
  }

  @Override
  public void restoreDependencies(TestBase test) {
    restoreDependenciesImpl();
  }

  public static void replaceDependenciesImpl() {
    SOAPOutboundRegistry.getInstance().loadWSDL();
  }

  public static void restoreDependenciesImpl() {
    SOAPOutboundRegistry.getInstance().clearAll();
  }

  @Override
  public EnvironmentTagHandler.Priority getPriority() {
    // Returns SOAP_LOCAL instead of the NORMAL level used by the other handlers here, so this
    // handler has its own priority.
    return Priority.SOAP_LOCAL;
  }
}
