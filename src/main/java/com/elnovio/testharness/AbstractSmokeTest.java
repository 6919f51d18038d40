/*
 * Smoke test base annotated so that sample data is imported.
 */
package com.elnovio.testharness;

import gw.testharness.ImportSampleData;

@ImportSampleData
public abstract class AbstractSmokeTest extends AbstractSmokeTestBase
{
  public AbstractSmokeTest(String name)
  {
    super(name);
  }
}
