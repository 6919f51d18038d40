package com.elnovio.testharness;

/**
 * The data setup of one product, run through the test harness API. An application provides it as the class
 * com.elnovio.testharness.&lt;APP CODE&gt;ProductSpecificSetup with a public no-argument constructor.
 */
public interface IProductSpecificSetup {
  /**
   * May throw any exception; the interface leaves its handling to the caller.
   */
  void doProductSpecificDataSetup() throws Exception;
}
