/*
 * Constant tags to pass to Profiler.push, one for each data generation step. A tag's name becomes
 * a segment of the frame path, so a GEN_USERS frame under a GENERATE frame has the path
 * Generate/GenUsers.
 */
package com.elnovio.commons.profiler;

import gw.api.profiler.ProfilerTag;

/**
 * Profiler tags of the developer tools' own data generation steps.
 */
public class ToolsProfilerTag {
  public static final ProfilerTag GENERATE = new ProfilerTag("Generate");
  public static final ProfilerTag GENERATESTPRE = new ProfilerTag("GenerateSTPre");
  public static final ProfilerTag GENERATEMT = new ProfilerTag("GenerateMT");
  public static final ProfilerTag GENERATESTPOST = new ProfilerTag("GenerateSTPost");
  public static final ProfilerTag GEN_USERS = new ProfilerTag("GenUsers");
  public static final ProfilerTag COMMIT_PERF_BUNDLE = new ProfilerTag("CommitPerfBundle");
  public static final ProfilerTag POPULATE_FIELD = new ProfilerTag("PopulateField");

  /**
   * Never instantiated; only the constants are used.
   */
  private ToolsProfilerTag() {
  }
}
