/*
 * One test in a subpackage, so only the recursive dynamic suite runs it.
 */
package com.elnovio.test.dynamicsample.sub;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FormattingTest {
  @Test
  public void padsANumber() {
    assertEquals("007", String.format("%03d", 7));
  }
}
