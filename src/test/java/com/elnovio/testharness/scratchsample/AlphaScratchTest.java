package com.elnovio.testharness.scratchsample;

/**
 * A hand-made test that the scratch suite picker finds on the class path.
 */
public class AlphaScratchTest extends ScratchSampleBase {
  /**
   * Always passes; the class exists so the picker has something to find.
   */
  public void testSum() {
    assertEquals(4, 2 + 2);
  }
}
