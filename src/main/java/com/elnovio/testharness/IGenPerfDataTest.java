/*
 * Interface for tests that report a data size and generate performance data.
 */
package com.elnovio.testharness;

public interface IGenPerfDataTest {

  int getPerfActionsTestDataSize();

  void dataGenForPerfActionTest() throws Exception ;
}
