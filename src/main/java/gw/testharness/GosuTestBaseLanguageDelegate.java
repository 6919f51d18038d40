package gw.testharness;

import com.elnovio.testharness.AbstractTest;

import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.IFileSystemGosuClassRepository;
import gw.lang.reflect.gs.IGosuClass;

import java.io.File;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TFile;
import net.sf.cotta.TFileFactory;
import net.sf.cotta.TPath;

/**
 * provides file locating methods that are relative to the
 * package/file in which the gosu class itself resides. that way you can
 * park a file under the test and use a relative path to reference it,
 * e.g. <code>"./file.data"</code>
 * or <code>"../stuff"</code>. the test just had better be a
 * file-system gosu class.
 */
public class GosuTestBaseLanguageDelegate implements ITestBaseLanguageDelegate {

  /**
   * Assumes the test is a Gosu class loaded from the file system; any other test fails on the
   * casts.
   */
  private TDirectory getCurrentTestTDir(TestBase test) {
    IType iType = TypeSystem.getFromObject(test);
    File file = ((IFileSystemGosuClassRepository.IFileSystemSourceFileHandle) ((IGosuClass) iType).getSourceFileHandle()).getParentFile();
    return TFileFactory.dir(file);
  }

  @Override
  public TFile getTFileRelativeToTestDir(AbstractTest test, String relativePath) {
    // Relative paths such as "./file.data" resolve against the folder holding the test's source
    // file.
    TFile tFile = getCurrentTestTDir((TestBase) test).file(TPath.parse(relativePath));
    if (!tFile.exists()) {
      throw new RuntimeException("File does not exist: " + tFile.toCanonicalPath());
    }
    return tFile;
  }

  /**
   * Fails fast when the directory is missing; the message says "File" for directories too.
   */
  @Override
  public TDirectory getTDirRelativeToCurrentTestDir(AbstractTest test, String relativePath) {
    TDirectory tDirectory = getCurrentTestTDir((TestBase) test).dir(TPath.parse(relativePath));
    if (!tDirectory.exists()) {
      throw new RuntimeException("File does not exist: " + tDirectory.toCanonicalPath());
    }
    return tDirectory;
  }
}
