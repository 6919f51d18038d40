/*
 * Replaces the database statistics configuration for one test with a file named by the
 * CustomDatabaseStatistics annotation, then puts the old configuration back afterwards. The file
 * is read from the test's resource package and parsed before anything is changed.
 */
package com.elnovio.testharness.taghandlers;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.dependency.ImInUrConfig;
import com.elnovio.pl.system.server.config.ConfigParser;
import com.elnovio.pl.system.server.config.database.DatabasestatisticsXMLNode;
import com.elnovio.testharness.TestingFrameworkUtil;
import com.elnovio.testharness.annotations.CustomDatabaseStatistics;

import gw.fs.IFile;
import gw.pl.util.FileUtil;
import gw.testharness.TestBase;

import java.io.IOException;

public class CustomDatabaseStatisticsTagHandler implements EnvironmentTagHandler, ImInUrConfig {

  /**
   * Holds the configuration that was in place before replace, for restore to reinstall.
   */
  private DatabasestatisticsXMLNode _oldStatistics;

  @Override
  public void replaceDependencies(TestBase test) {
    CustomDatabaseStatistics annotation = TestingFrameworkUtil.getAnnotation(test, CustomDatabaseStatistics.class);
    IFile file = test.getResourcePackageAsIDirectory().file(annotation.value());
    DatabasestatisticsXMLNode customStatistics;
    try {
      // Parsing happens before the old value is saved or replaced, so a read failure leaves the
      // configuration untouched.
      customStatistics = ConfigParser.parseDatabasestatistics(FileUtil.getContent(file), file.getName());
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
    _oldStatistics = DatabaseDependencies.getDatabaseConfiguration().getDatabaseXMLNode().getDatabasestatistics();
    DatabaseDependencies.getDatabaseConfiguration().getDatabaseXMLNode().setDatabasestatistics(customStatistics);
  }

  @Override
  public void restoreDependencies(TestBase test) {
    // Assumes replace ran first; otherwise this sets the statistics to null.
    DatabaseDependencies.getDatabaseConfiguration().getDatabaseXMLNode().setDatabasestatistics(_oldStatistics);
  }

  @Override
  public EnvironmentTagHandler.Priority getPriority() {
    return EnvironmentTagHandler.Priority.NORMAL;
  }


}
