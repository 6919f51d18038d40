/*
 * Tags that mark each kind of line in a performance report file, plus the context event name used
 * for branch timings.
 */
package com.elnovio.commons.performance.gmeter;

public interface IPerfReportFileConstants {
  public static final String CONTEXT_LINE   = "CONTEXT";
  public static final String ROUNDTRIP_LINE = "ROUNDTRIP";
  public static final String ATTR_LINE      = "ATTR";
  public static final String FAILURE_LINE   = "FAILURE";
  public static final String LV_LINE   = "LV";
  public static final String OTHER_LINE = "OTHER";

  public static final String BRANCH_CONTEXT_EVENT = "BranchTime";
}
