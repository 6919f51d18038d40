/*
 * Redeploys the web services held by PLDependencies onto the Axis engine from beforeClass, so once
 * per test class. Every other callback is empty and the priority is NORMAL.
 */
package com.elnovio.testharness.taghandlers;

import com.elnovio.pl.system.dependency.ImInUrConfig;
import com.elnovio.pl.system.dependency.PLDependencies;

import gw.testharness.TestBase;

import org.apache.axis.management.ServiceAdmin;

public class ForceWebServicePublishTagHandler implements EachMethodTagHandler, EnvironmentTagHandler, ImInUrConfig {

  @Override
  public void beforeMethod(TestBase test) throws Exception {
  }

  @Override
  public void afterMethod(TestBase test, Throwable rootCause) {
  }

  @Override
  public void beforeClass(TestBase test) {
    forceWebServicesToDeploy();
  }

  /**
   * forces the web services to be published with the active configuration.
   */
  public static void forceWebServicesToDeploy() {
    // Any exception from deploy, checked or not, is wrapped in a RuntimeException, so callers such
    // as beforeClass need not declare checked exceptions.
    try {
      PLDependencies.getWebServices().deploy(ServiceAdmin.getEngine());
    } catch (Exception e1) {
      throw new RuntimeException(e1);
    }
  }

  @Override
  public void afterClass(TestBase testBase) {
  }

  @Override
  public void replaceDependencies(TestBase test) {
  }

  @Override
  public void restoreDependencies(TestBase test) {
  }

  public Priority getPriority() {
    return Priority.NORMAL;
  }
}
