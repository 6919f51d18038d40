// Stand-in for the platform's plain file-system adapter (no source control); only its test-mode flag is read.
package com.elnovio.pl.system.resource;

public class FileSystemAdapter {
  public boolean isInTestMode() {
    return false;
  }
}
