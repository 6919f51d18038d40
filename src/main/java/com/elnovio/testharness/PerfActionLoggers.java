/*
 * Exposes the platform's performance-action logger categories under short names. The class is
 * marked for publishing in Gosu so Gosu code can use the same loggers.
 */
package com.elnovio.testharness;

import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.lang.PublishInGosu;

import org.slf4j.Logger;

@PublishInGosu
public class PerfActionLoggers
{
  /**
   * ROOT maps to PERF_ACTION; each other constant maps to the PERF_ category of the same name.
   */
  public static final Logger ROOT = PLLoggerCategory.PERF_ACTION;
  public static final Logger FRAMEWORK = PLLoggerCategory.PERF_FRAMEWORK;
  public static final Logger REPOSITORY = PLLoggerCategory.PERF_REPOSITORY;
  public static final Logger BRANCHING = PLLoggerCategory.PERF_BRANCHING;
  public static final Logger DETAIL = PLLoggerCategory.PERF_DETAIL;
}
