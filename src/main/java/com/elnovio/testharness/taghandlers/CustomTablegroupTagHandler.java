/*
 * Swaps in a system configuration that holds one extra tablegroup read from a test resource file,
 * then puts the previous configuration back. restoreDependencies reinstates the configuration that
 * replaceDependencies saved in _oldConfig, so replaceDependencies must run first.
 */
package com.elnovio.testharness.taghandlers;

import com.elnovio.pl.system.database.TableGroups;
import com.elnovio.pl.system.dependency.ImInUrConfig;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.server.config.ConfigParser;
import com.elnovio.pl.system.server.config.Tablegroup;
import com.elnovio.pl.system.server.config.manager.MutableSystemConfigurationImpl;
import com.elnovio.pl.system.server.config.manager.SystemConfiguration;
import com.elnovio.testharness.TestingFrameworkUtil;
import com.elnovio.testharness.annotations.CustomTablegroup;

import gw.fs.IFile;
import gw.pl.util.FileUtil;
import gw.testharness.TestBase;

import java.io.IOException;

public class CustomTablegroupTagHandler implements EnvironmentTagHandler, ImInUrConfig
{
  /**
   * Configuration in use before replaceDependencies ran, kept so that restoreDependencies can
   * reinstate it.
   */
  private SystemConfiguration _oldConfig;

  @Override
  public void replaceDependencies(TestBase test)
  {
    CustomTablegroup annotation = TestingFrameworkUtil.getAnnotation(test, CustomTablegroup.class);
    // The annotation value is a file name resolved against the test's own resource package
    // directory.
    IFile file = test.getResourcePackageAsIDirectory().file(annotation.value());
    final Tablegroup customTablegroup;
    try {
      customTablegroup = ConfigParser.parseTablegroup(FileUtil.getContent(file), file.getName());
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
    _oldConfig = ServerDependencies.getSystemConfiguration();
    MutableSystemConfigurationImpl.initWithStartupCallback(c -> c.addTablegroup(customTablegroup));
  }

  @Override
  public void restoreDependencies(TestBase test)
  {
    ServerDependencies.setSystemConfiguration(_oldConfig);
    TableGroups.clear();
  }

  @Override
  public Priority getPriority()
  {
    return Priority.NORMAL;
  }
}
