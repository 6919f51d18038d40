/*
 * Gives tests a database holding sample data under the "SD" suffix, which is set on replace and
 * reverted on restore. After server startup, when DBUpgradeHandler reports an upgrade or a missing
 * data set, zone data and then sample data are imported and the database is saved; otherwise
 * nothing happens. Both import steps are protected, so subclasses can override them.
 */
package com.elnovio.testharness.taghandlers;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.testharness.DBUpgradeHandler;
import com.elnovio.testharness.SampleDataImportHelper;

import gw.api.util.DataImportTestUtil;
import gw.api.webservice.zone.ZoneImportHelper;
import gw.testharness.TestBase;
import gw.util.GosuExceptionUtil;

public class ImportSampleDataTagHandler implements EnvironmentTagHandler, ServerStartupTagHandler {

  private static final String SAMPLE_DATA = "SD";

  public final void replaceDependencies(TestBase test) {
    DBUpgradeHandler.getInstance().setDBSuffix(SAMPLE_DATA);
  }

  public final void restoreDependencies(TestBase test) {
    DBUpgradeHandler.getInstance().restoreDBSuffix();
  }

  public final void afterServerStartup(final TestBase test) {
    if (DBUpgradeHandler.getInstance().isDidUpgradeOrDataSetNotPresent()) {
      try {
        importZoneData();
        importSampleData(test);
      } catch (Exception e) {
        // Any exception from either import is passed through forceThrow, so saveDatabase runs only
        // after both imports finish.
        throw GosuExceptionUtil.forceThrow(e);
      }
      DBUpgradeHandler.getInstance().saveDatabase();
    }
  }

  protected void importSampleData(TestBase test) throws Exception {
    // The import uses the environment of the running test.
    new SampleDataImportHelper(test.getTestEnvironment()).importSampleData();
  }

  protected void importZoneData() throws Exception {
    // Zone import is skipped when the application lacks zone support; when it runs, the zone
    // configuration is started before the data import.
    if (ZoneImportHelper.appSupportsZoneData()) {
      PLDependencies.getZoneConfiguration().start();
      DataImportTestUtil.importZoneData();
    }
  }

  public void afterServerShutdown(TestBase test) {
  }

  public Priority getPriority() {
    return Priority.NORMAL;
  }
}
