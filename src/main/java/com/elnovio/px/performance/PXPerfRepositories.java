package com.elnovio.px.performance;

import com.elnovio.commons.performance.gmeter.IPerfUserRepository;
import com.elnovio.commons.performance.gmeter.PerfDataSetDefBase;

/**
 * The perf repositories of the platform's own application (app code "px") as the perf actions see
 * them: {@link PXPerfRepositorySet} sets them by name through
 * {@link com.elnovio.pl.performance.PerfResourceFactory#setPerfRepositoryStaticProperty}.
 */
public class PXPerfRepositories {
  /**
   * Set by field name from PXPerfRepositorySet, so renaming these fields breaks that lookup
   * without a compile error.
   */
  private static IPerfUserRepository _userRepository;
  private static PerfDataSetDefBase _dataSetDef;
}
