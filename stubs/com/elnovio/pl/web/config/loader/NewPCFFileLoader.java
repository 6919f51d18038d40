// Stand-in for the platform's loader of PCF files from directories; checks that they exist.
package com.elnovio.pl.web.config.loader;

import com.elnovio.modules.file.VirtualDirectory;

import java.io.File;

public abstract class NewPCFFileLoader {
  public abstract VirtualDirectory getPcfDirs();

  protected void verifyDirsExist() {
    for (File dir : getPcfDirs().getDirectories()) {
      if (!dir.isDirectory()) {
        throw new IllegalStateException("PCF directory does not exist: " + dir);
      }
    }
  }
}
