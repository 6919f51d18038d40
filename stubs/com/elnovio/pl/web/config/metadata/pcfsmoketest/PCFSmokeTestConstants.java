// Stand-in for the platform's smoke test constants: the package of the smoke test types made for each page.
package com.elnovio.pl.web.config.metadata.pcfsmoketest;

public class PCFSmokeTestConstants {
  public static final String PCF_SMOKE_TEST_PREFIX = "gw.smoketest";
}
