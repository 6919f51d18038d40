/*
 * Keeps shared, mutable static timing counters for setup, test and teardown phases, plus elapsed
 * time since the class was loaded.
 */
package com.elnovio.testharness;

public class AbstractTestConstants {
  public static long timeSetupDependencies = 0;
  public static long timeSetupData = 0;
  public static long timeTest = 0;
  public static long timeTeardownDependencies = 0;
  public static long timeTeardownData = 0;
  /**
   * Set once at class initialization, so getTimeTotal returns the milliseconds since this class
   * was first used.
   */
  public static long timeStart = System.currentTimeMillis();
  public static long getTimeTotal() {
    return System.currentTimeMillis() - timeStart;
  }
}
