package com.elnovio.testharness.taghandlers;

import com.elnovio.pl.performance.PerfResourceFactory;
import com.elnovio.testharness.DBUpgradeHandler;
import com.elnovio.testharness.IGenPerfDataTest;

import gw.testharness.TestBase;
import gw.util.GosuExceptionUtil;

/**
 * Handler of {@link com.elnovio.testharness.GeneratePerfDataIfMissing}: keeps the perf data under
 * the dataset suffix "PD". When the server starts without that dataset (or after an upgrade), the
 * product's perf data generation test, where the product has one, fills the database, which is
 * then saved.
 */
public class GeneratePerfDataIfMissingTagHandler implements EnvironmentTagHandler, ServerStartupTagHandler {

  private static final String PERF_DATA = "PD";

  public final void replaceDependencies(TestBase test) {
    // Switches the harness to the "PD" dataset; restoreDependencies puts the earlier suffix back.
    DBUpgradeHandler.getInstance().setDBSuffix(PERF_DATA);
  }

  public final void restoreDependencies(TestBase test) {
    DBUpgradeHandler.getInstance().restoreDBSuffix();
  }

  public final void afterServerStartup(TestBase test) {
    PerfResourceFactory perfResourceFactory = PerfResourceFactory.createPerfResourceFactory();
    // Nothing is generated or saved when the dataset was present and no upgrade ran, or when the
    // product has no perf data generation test.
    if (DBUpgradeHandler.getInstance().isDidUpgradeOrDataSetNotPresent() && perfResourceFactory.genPerfDataTestExists()) {
      IGenPerfDataTest genPerfDataTest = perfResourceFactory.createGenPerfDataTest(test.getName());
      try {
        genPerfDataTest.dataGenForPerfActionTest();
      } catch (Exception e) {
        // A failing generation test leaves the method here, so a partly filled database is never
        // saved.
        throw GosuExceptionUtil.forceThrow(e);
      }
      DBUpgradeHandler.getInstance().saveDatabase();
    }
  }

  public void afterServerShutdown(TestBase test) {
  }

  public Priority getPriority() {
    return Priority.NORMAL;
  }
}
