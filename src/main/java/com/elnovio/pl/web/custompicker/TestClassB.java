package com.elnovio.pl.web.custompicker;

/**
 * Test class without public constructor
 */
public class TestClassB
{
  /**
   * The private constructor stops any other class from creating an instance.
   */
  private TestClassB()
  {
  }
}
