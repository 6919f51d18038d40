// Replacement for the cotta file library: selects files when a directory is listed.
package net.sf.cotta;

public interface TFileFilter {
  TFileFilter ALL = new TFileFilter() {
    public boolean accept(TFile file) {
      return true;
    }
  };

  boolean accept(TFile file);
}
