/*
 * Two plain tests in the sample package, run by both the recursive and the non-recursive dynamic
 * suite.
 */
package com.elnovio.test.dynamicsample;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ParsingTest {
  @Test
  public void parsesAnInteger() {
    assertEquals(42, Integer.parseInt("42"));
  }

  @Test
  public void parsesABoolean() {
    assertEquals(true, Boolean.parseBoolean("TRUE"));
  }
}
