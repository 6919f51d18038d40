// Replacement for the cotta file library: selects subdirectories when a directory is listed.
package net.sf.cotta;

public interface TDirectoryFilter {
  TDirectoryFilter ALL = new TDirectoryFilter() {
    public boolean accept(TDirectory directory) {
      return true;
    }
  };

  boolean accept(TDirectory directory);
}
