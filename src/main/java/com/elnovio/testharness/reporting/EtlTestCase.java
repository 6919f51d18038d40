package com.elnovio.testharness.reporting;

import gw.lang.PublishInGosu;

@PublishInGosu
public interface EtlTestCase {

  @PublishInGosu
  enum Group {

    DO_NOT_RUN_IN_HARNESS,   // This specifies that a test case is written assuming it will only ever be run as a
                             // standalone template, *not* in the ETL test harness.
    EARLY,
    NORMAL,
    LATE
  }

  public String getName();

  public Group getGroup();

  /**
   * Orders test cases inside the same group.
   */
  public int getPriorityWithinGroup();

  public void execute(EtlRunner etl);
}
