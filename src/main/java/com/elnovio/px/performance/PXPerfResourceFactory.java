package com.elnovio.px.performance;

import com.elnovio.pl.performance.PerfResourceFactory;

/**
 * The perf resources of the platform's own application (app code "px"), found by
 * {@link PerfResourceFactory#createPerfResourceFactory(String)} from the app code. Resources that
 * the px application does not define (old object replicator, replicate callback) fall back to the
 * no-op versions.
 */
public class PXPerfResourceFactory extends PerfResourceFactory {
  /**
   * Ends with a dot so that class names can be appended to it.
   */
  private static final String PACKAGE = "com.elnovio.px.performance.";

  @Override
  protected String getPerfRepositoriesPath() {
    return PACKAGE + "PXPerfRepositories";
  }

  @Override
  protected String getBCPInfoPath() {
    return PACKAGE + "PXBCPInfo";
  }

  @Override
  protected String getDataSetDefPath() {
    // Lives in the test harness package, not under PACKAGE.
    return "com.elnovio.testharness.datagen.perf.PXPerfDataSetDefImpl";
  }

  @Override
  protected String getPerfRepositorySetPath() {
    return PACKAGE + "PXPerfRepositorySet";
  }

  @Override
  protected String getDataGenPath() {
    return PACKAGE + "PXPerfDatagen";
  }

  @Override
  protected String getOldObjectReplicatorPath() {
    // These are plain class-name strings, so renaming or moving a class is not caught at compile
    // time; the string must change with it.
    return PACKAGE + "PXOldObjectReplicator";
  }

  @Override
  protected String getGenPerfDataTestPath() {
    return PACKAGE + "PXGenPerfDataTest";
  }

  @Override
  protected String getBCPReplicateCallbackPath() {
    return PACKAGE + "PXBCPReplicateCallback";
  }
}
