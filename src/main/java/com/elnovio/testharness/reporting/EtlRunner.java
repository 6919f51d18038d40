/*
 * Callback passed to EtlTestCase.execute, exposing the single no-argument runEtl.
 */
package com.elnovio.testharness.reporting;

import gw.lang.PublishInGosu;

@PublishInGosu
public interface EtlRunner {

  public void runEtl();
}
