/*
 * Adds the fire-tests directory to the Gosu-aware suite utility, both as a test source and as a
 * root for the fire-test Gosu type loader.
 */
package com.elnovio.testharness;

import com.elnovio.commons.config.CommonsConfigResourceKeys;
import com.elnovio.commons.file.IResourceUtil;

import gw.lang.FireTestGosuClassTypeLoader;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class FireTestSuiteUtil extends GosuAwareSuiteUtil {
  public FireTestSuiteUtil() {
    // Only resolved files that exist are given to the loader.
    FireTestGosuClassTypeLoader.init(IResourceUtil.toIDirectories(CommonsConfigResourceKeys.FIRETESTS_DIR.getDir().resolveFilesThatExist()));
  }

  @Override
  protected List<File> getDefaultTestDirsForProduct() {
    List<File> files = super.getDefaultTestDirsForProduct();
    // All resolved paths are added, existing or not; the parent list must be mutable.
    files.addAll(Arrays.asList(CommonsConfigResourceKeys.FIRETESTS_DIR.getDir().resolve()));
    return files;
  }

  @Override
  public void registerGosuRepositories() {
    super.registerGosuRepositories();
    // The loader is initialized again after the parent's registration.
    FireTestGosuClassTypeLoader.init(IResourceUtil.toIDirectories(CommonsConfigResourceKeys.FIRETESTS_DIR.getDir().resolveFilesThatExist()));
  }
}
