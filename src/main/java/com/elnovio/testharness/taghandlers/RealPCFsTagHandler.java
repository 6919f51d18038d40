/*
 * Swaps the PCF service and quickjump config held in PLDependencies between the real ones and test
 * versions, saving the real pair in static fields. A non-null _pcfService marks that the real pair
 * is saved. useRealPCFs puts the saved pair back and clears it, while dontUseRealPCFs and
 * useCurrentDirPCFs save it before switching. A test handled here gets the real pair in
 * replaceDependencies and is switched back to the test versions in restoreDependencies.
 */
package com.elnovio.testharness.taghandlers;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.config.service.PCFService;
import com.elnovio.pl.web.config.service.TestPCFServiceImpl;
import com.elnovio.pl.web.navigator.QuickjumpConfig;
import com.elnovio.pl.web.navigator.QuickjumpConfigImpl;

import com.elnovio.testharness.annotations.CustomPCFs;

import gw.fs.IDirectory;
import gw.fs.IFile;
import gw.fs.IResource;
import gw.testharness.TestBase;

public class RealPCFsTagHandler implements EnvironmentTagHandler {

  private static PCFService _pcfService = null;
  private static QuickjumpConfig _quickjumpConfig = null;

  @Override
  public void replaceDependencies(TestBase test) {
    useRealPCFs();
  }

  @Override
  public void restoreDependencies(TestBase test) {
    dontUseRealPCFs(test.getClass().getName());
  }

  public static void dontUseRealPCFs(String packageName) {
    // The guard stops repeated calls from overwriting the saved real pair or re-initialising the
    // test versions.
    if (_pcfService == null) {
      _pcfService = PLDependencies.getPCFService();
      assert !(_pcfService instanceof TestPCFServiceImpl);
      _quickjumpConfig = PLDependencies.getQuickjumpConfig();
      TestPCFServiceImpl.init(new IFile[0], packageName);
      QuickjumpConfigImpl.init(false);
    }
  }

  /**
   * Uses the PCF files of the test's own directory (or of its subdirectory that the annotation
   * names) in place of the real ones; useRealPCFs() puts the real ones back.
   */
  public static void useCurrentDirPCFs(TestBase test, CustomPCFs customPCFs) {
    IDirectory dir = test.getResourcePackageAsIDirectory();
    if (customPCFs != null && customPCFs.value().length() > 0) {
      dir = dir.dir(customPCFs.value());
    }
    // Saving only once keeps the original real pair, so a later useRealPCFs restores it and not a
    // test version left by an earlier call.
    if (_pcfService == null) {
      _pcfService = PLDependencies.getPCFService();
      _quickjumpConfig = PLDependencies.getQuickjumpConfig();
    }
    TestPCFServiceImpl.init(new IResource[]{dir}, test.getClass().getPackage().getName());
    QuickjumpConfigImpl.init(false);
  }

  public static void useRealPCFs() {
    if (_pcfService != null) {
      PLDependencies.setPCFService(_pcfService);
      PLDependencies.setQuickjumpConfig(_quickjumpConfig);
    }
    _pcfService = null;
    _quickjumpConfig = null;
  }

  @Override
  public Priority getPriority() {
    return Priority.NORMAL;
  }
}
