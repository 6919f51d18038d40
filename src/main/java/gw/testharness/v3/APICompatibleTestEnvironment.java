/*
 * Gives a test class environment lookups: file, directory and logger calls go to the
 * TestEnvironment captured at construction. The app URL and the results directory come from
 * properties. The PLTestClass supplies the app name that keys the URL property.
 */
package gw.testharness.v3;

import com.elnovio.testharness.TestEnvironment;

import gw.pl.util.GWProperties;
import gw.pl.util.ServletProperties;

import java.io.File;

import org.slf4j.Logger;

public class APICompatibleTestEnvironment {

  private final PLTestClass _test;
  private final TestEnvironment _testEnvironment;

  public APICompatibleTestEnvironment(PLTestClass test) {
    _test = test;
    // Taken once here, so every later call on this object uses the same TestEnvironment.
    _testEnvironment = TestEnvironment.INSTANCE.get();
  }

  public String getAppServerURL() {
    // Builds the property name from the app name, e.g. app name "cc" reads gw.cc.url; null when
    // that property is unset.
    return System.getProperty("gw." + _test.getAppName() + ".url");
  }

  public File getTestSupportFile(String relativeFilePath) {
    return _testEnvironment.getTestSupportFile(relativeFilePath);
  }

  public File getTestSupportFile(String relativeFilePath, boolean verifyExists) {
    return _testEnvironment.getTestSupportFile(relativeFilePath, verifyExists);
  }

  public File getFile(String relativeFilePath) {
    return _testEnvironment.getFile(relativeFilePath);
  }

  public File getFile(String relativeFilePath, boolean verifyExists) {
    return _testEnvironment.getFile(relativeFilePath, verifyExists);
  }


  public File getTempDirectory() {
    // Comes from the servlet context temp directory, not from the TestEnvironment.
    return ServletProperties.getWebappContextTempDir();
  }


  public File getTestResultsDir() {
    String dir = GWProperties.instance().getProperty("junit.results.dir");
    // Falls back to /tmp when junit.results.dir is not set.
    return dir == null ? new File("/tmp") : new File(dir);
  }
  
  public Logger getLogger(){
    return _testEnvironment.getLogger();
  }
  
  public String getStandardLoginPassword() {
    // A fixed value, not read from any configuration.
    return "gw";
  }

  public File getTestSupportFileRootDir() {
    return _testEnvironment.getTestSupportFileRootDir();
  }

  public File getRootDir() {
    return _testEnvironment.getRootDir();
  }

  public String getAppName() {
    return _test.getAppName();
  }
}
