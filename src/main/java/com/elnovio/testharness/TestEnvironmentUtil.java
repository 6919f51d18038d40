/*
 * Gives tests a temporary directory as a File.
 */
package com.elnovio.testharness;

import gw.pl.util.PlatformUtil;

import java.io.File;

import org.apache.commons.lang.StringUtils;

public class TestEnvironmentUtil {

  //
  // STATIC methods
  //

  public static File getTempDirectory()
  {
    String tempDir = System.getProperty("java.io.tmpdir");
    // isEmpty treats an unset (null) or empty property alike, falling back to a fixed per-platform
    // path.
    if (StringUtils.isEmpty(tempDir)) {
      if (PlatformUtil.isWindows()) {
        tempDir = "C:/tmp/elnovio";
      } else {
        tempDir = "/tmp/elnovio";
      }
    }
    return new File(tempDir);
  }

}
