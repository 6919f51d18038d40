/*
 * Gives tests a database holding release testing data. Replacing dependencies switches
 * DBUpgradeHandler to the "RD" suffix, and restoring reverts it. After server startup, when the
 * upgrade handler reports an upgrade or a missing data set, a Gosu SampleData builder chosen by
 * application code generates the data and the database is saved; otherwise the method only logs.
 */
package com.elnovio.testharness.taghandlers;

import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.server.Version;
import com.elnovio.testharness.DBUpgradeHandler;

import gw.api.databuilder.SampleDataBuilder;
import gw.lang.reflect.IConstructorInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.IGosuClass;
import gw.testharness.TestBase;

public class ImportManualTestingDataTagHandler implements EnvironmentTagHandler, ServerStartupTagHandler {

  public static final String DB_SUFFIX = "RD";

  public void replaceDependencies(final TestBase test) {
    DBUpgradeHandler.getInstance().setDBSuffix(DB_SUFFIX);
  }

  public void restoreDependencies(final TestBase test) {
    DBUpgradeHandler.getInstance().restoreDBSuffix();
  }

  public final void afterServerStartup(TestBase test) {
    if (DBUpgradeHandler.getInstance().isDidUpgradeOrDataSetNotPresent()) {
      PLLoggerCategory.TEST.info("Importing release testing data");
      // For an app code X, the type looked up is gw.api.X.databuilder.SampleData.
      String sampleDataClass = "gw.api." + Version.getAppCode() + ".databuilder.SampleData";

      try {
        IGosuClass gosuClass = (IGosuClass) TypeSystem.getByFullName(sampleDataClass);
        // An empty IType array asks for the no-argument constructor; null means there is none to
        // call.
        IConstructorInfo callableConstructor = gosuClass.getTypeInfo().getCallableConstructor(new IType[0]);
        if (callableConstructor == null) {
          throw new IllegalArgumentException("Could not find no-arg constructor for data set class: [" + sampleDataClass + "]");
        }
        SampleDataBuilder sampleDataBuilder = (SampleDataBuilder) callableConstructor.getConstructor().newInstance();
        sampleDataBuilder.generateForReleaseTest(test);
      } catch (RuntimeException e) {
        throw new IllegalStateException(e.getMessage(), e);
      }

      PLLoggerCategory.TEST.info("Saving to shadow tables");
      // Reached only when generation completed without throwing.
      DBUpgradeHandler.getInstance().saveDatabase();
    } else {
      // This branch only logs.
      PLLoggerCategory.TEST.info("Copying from shadowtable");
    }
  }

  public void afterServerShutdown(TestBase test) {
  }

  public Priority getPriority() {
    return Priority.NORMAL;
  }
}
