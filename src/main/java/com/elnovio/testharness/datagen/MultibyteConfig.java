/*
 * Holds a process-wide flag that is read once from the "multibyte" system property when the class
 * loads and can be replaced with setMultibyte; the annotation marks it as not thread-safe.
 */
package com.elnovio.testharness.datagen;

import javax.annotation.concurrent.NotThreadSafe;

@NotThreadSafe
public class MultibyteConfig {

  /**
   * Boolean.valueOf(String) gives false when the property is missing or holds anything other than
   * "true", ignoring case.
   */
  private static boolean IS_MULTIBYTE = Boolean.valueOf(System.getProperty("multibyte"));


  private MultibyteConfig() {
  }

  public static boolean isMultibyte() {
    return IS_MULTIBYTE;
  }

  public static void setMultibyte(boolean isMultibyte) {
    IS_MULTIBYTE = isMultibyte;
  }

}
