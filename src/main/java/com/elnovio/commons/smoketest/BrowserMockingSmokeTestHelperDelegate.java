/*
 * Copies a stream into the file at the given path. It treats an empty result as failure and throws
 * IllegalArgumentException, so an empty input stream is rejected after the file is written.
 */
package com.elnovio.commons.smoketest;

import gw.pl.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

class BrowserMockingSmokeTestHelperDelegate {

  public static void writeBinaryFile(String fileFullPathname, InputStream is) throws IOException  {
    File file = new File(fileFullPathname);
    FileUtil.copyBinaryFile(is, file);

    // Check that the above succeeded.
    if (file.length() == 0) {
      throw new IllegalArgumentException("Expected file length to be larger than 0 bytes after writing");
    }
  }

}
