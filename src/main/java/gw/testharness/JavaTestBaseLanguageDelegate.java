/*
 * Resolves relative paths against the package directory that CottaUtil returns for the test's
 * class. Each call looks up that directory again.
 */
package gw.testharness;

import com.elnovio.commons.util.CottaUtil;
import com.elnovio.testharness.AbstractTest;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TFile;

public class JavaTestBaseLanguageDelegate implements ITestBaseLanguageDelegate {

  public TFile getTFileRelativeToTestDir(AbstractTest test, String relativePath) {
    // The test's runtime class is used, so a subclass resolves paths against its own package.
    TDirectory dir = CottaUtil.getClassResourcePackageAsTDirectory( test.getClass() );
    return dir.file( relativePath );
  }

  public TDirectory getTDirRelativeToCurrentTestDir(AbstractTest test, String relativePath) {
    TDirectory dir = CottaUtil.getClassResourcePackageAsTDirectory( test.getClass() );
    return dir.dir( relativePath );
  }
}
