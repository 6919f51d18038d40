/*
 * Generates performance data on the background thread as the system services user, with rule
 * execution switched off for the whole run. Before the thread starts, prepareForStartingNewJob
 * rewrites the "dir" parameter to a fresh per-job directory and sets the job description. run then
 * builds a datagen object from the properties through PerfResourceFactory and calls generate, and
 * its finally block undoes the token, rules and permission setup whatever the outcome.
 */
package com.elnovio.pl.system.performance.servlet;

import com.elnovio.pl.performance.PerfResourceFactory;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.performance.api.IPerfDatagen;
import com.elnovio.pl.system.security.PermCheck;
import com.elnovio.pl.system.service.context.ServiceToken;
import com.elnovio.testharness.datagen.perf.GenPerfDataBase;

import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.IGosuClass;
import gw.pl.util.FileUtil;

import java.io.File;

/**
 * A datagen task which configures the proper perf entry point via the plugin and then creates data.
 */
class InitialDatagenJobRunner extends AbstractDatagenJobRunner implements IPerfDatagen {

  /**
   * the suffix added to the GenericDataGen entry point to find the actual Performance DataGen.
   */
  static final String DATAGEN_NAME_SUFFIX = "PerfHarnessDataGen";
  static final String DATAGEN_PACKAGE_NAME = "com.elnovio.testharness.datagen.perf";

  public void run() {          
    // The token is created before the try so the finally block can always remove it.
    ServiceToken serviceToken = PLDependencies.getServiceTokenManager().createAuthenticatedToken(PLDependencies.getSuperUserIdentifier().getSystemServicesUserId());
    try {
      PermCheck.set();

      // run as the system services user
      PLDependencies.getCommonDependencies().setServiceToken(serviceToken);      

      disableRules();
      PerfResourceFactory resourceFactory = PerfResourceFactory.createPerfResourceFactory();

      ((GenPerfDataBase) resourceFactory.createDataGen(_props)).generate();
    }
    catch (Throwable t) {
      // Only one level of cause is unwrapped, so a wrapper exception reports the failure it
      // carries.
      Throwable error = t;
      if (error.getCause() != null) {
        error = error.getCause();
      }
      setError(error);
    }
    finally {          
      PLDependencies.getServiceTokenManager().removeToken(serviceToken);
      PLDependencies.getCommonDependencies().setServiceToken(null);      
      // Rules are switched back on even when generation or disableRules itself failed, since they
      // are a static flag on the shared rule base class.
      enableRules();
      PermCheck.clear();
    }
  }
  
  protected void prepareForStartingNewJob() {
    // Only output to files gets a directory; with no "dir" the description records that data went
    // to the main tables.
    if (_props.get("dir") != null) {
      File dir = getUniqueBCPDir();
      _props.setProperty("dir", dir.getPath());
      _desc = "dir: " + dir.getName();
    }
    else {
      _desc = "loaded to main tables";
    }
  }


  private static void enableRules() {
    IGosuClass rulesClass = (IGosuClass) TypeSystem.getByFullName("gw.rules.RuleSetBase");
    rulesClass.getTypeInfo().getProperty(rulesClass, "_shouldRunRules").getAccessor().setValue(null, Boolean.TRUE);
  }
  
  private static void disableRules() {
    IGosuClass rulesClass = (IGosuClass) TypeSystem.getByFullName("gw.rules.RuleSetBase");
    rulesClass.getTypeInfo().getProperty(rulesClass, "_shouldRunRules").getAccessor().setValue(null, Boolean.FALSE);
  }
  
  /**
   * For units "9000" with staging the base name is "n9000-staging", without it "n9000";
   * FileUtil.getUniqueDir picks the directory under dir.
   */
  File getUniqueBCPDir(String units, boolean staging, String dir) {
    String bcpDir = "n" + units + (staging ? "-staging" : "");
    return FileUtil.getUniqueDir(dir, bcpDir);
  }
  
  File getUniqueBCPDir() {

    String dir = _props.getProperty(DIR_PARAM_NAME);
    String units = _props.getProperty(UNITS_PARAM_NAME);
    // A missing or non-"true" staging value reads as false.
    boolean staging = Boolean.valueOf(_props.getProperty(STAGING_PARAM_NAME)).booleanValue();

    if (dir == null) {
      throw new IllegalArgumentException("Must define '" + DIR_PARAM_NAME + "'");
    }

    return getUniqueBCPDir(units, staging, dir);
  }

}
