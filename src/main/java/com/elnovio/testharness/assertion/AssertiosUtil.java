/*
 * Static entry point that wraps a string value in a new assertion helper.
 */
package com.elnovio.testharness.assertion;

public class AssertiosUtil {

  public static StringAssertionHelper assertString(String value){
    return new StringAssertionHelper(value);
  }

}
