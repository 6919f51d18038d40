// Stand-in for the platform layer's logger categories (SLF4J loggers).
package com.elnovio.pl.system.logging;

import gw.pl.logging.LoggerCategory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PLLoggerCategory extends LoggerCategory {
  public static final Logger DATAGEN = LoggerFactory.getLogger("Datagen");
  public static final Logger SERVER = LoggerFactory.getLogger("Server");
  public static final Logger SERVER_RUNLEVEL = LoggerFactory.getLogger("Server.Runlevel");
  public static final Logger SERVER_DATABASE = LoggerFactory.getLogger("Server.Database");
  public static final Logger SERVER_CLUSTER = LoggerFactory.getLogger("Server.Cluster");
  public static final Logger TEST_DATABASE = LoggerFactory.getLogger("Test.Database");
  public static final Logger PERF_FRAMEWORK = LoggerFactory.getLogger("Perf.Framework");
  public static final Logger PERF_ACTION = LoggerFactory.getLogger("Perf.Action");
  public static final Logger PERF_REPOSITORY = LoggerFactory.getLogger("Perf.Repository");
  public static final Logger PERF_DETAIL = LoggerFactory.getLogger("Perf.Detail");
  public static final Logger PERF_BRANCHING = LoggerFactory.getLogger("Perf.Branching");
  public static final Logger PERF_LONGREQUESTTRACKER = LoggerFactory.getLogger("Perf.LongRequestTracker");
  public static final Logger GEODATA = LoggerFactory.getLogger("Geodata");
  public static final Logger UI = LoggerFactory.getLogger("UI");
  public static final Logger WORK_QUEUE = LoggerFactory.getLogger("WorkQueue");
}
