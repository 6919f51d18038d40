/*
 * Declares how to find a file or directory, given as a relative path, for a given test instance.
 */
package gw.testharness;

import com.elnovio.testharness.AbstractTest;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TFile;

public interface ITestBaseLanguageDelegate {

  public TFile getTFileRelativeToTestDir(
      AbstractTest test, String relativePath);

  public TDirectory getTDirRelativeToCurrentTestDir(
      AbstractTest test, String relativePath);
}
