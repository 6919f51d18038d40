/*
 * Tests copyResultFiles against an in-memory file system installed through GMeterDependencies, so
 * no disk files are used. Each test builds its own directories and files before calling the copy.
 * The tests check that a missing source raises an exception and that an existing destination is
 * overwritten with the source's content. They also check that a missing destination is created,
 * along with its missing parent directory, and receives the source's content.
 */
package com.elnovio.commons.performance.gmeter;

import gw.api.system.server.Runlevel;
import gw.testharness.ProductType;
import gw.testharness.ProductUnderTest;
import gw.testharness.RunLevel;
import gw.testharness.ServerTest;
import gw.testharness.TestBase;

import net.sf.cotta.TFile;
import net.sf.cotta.TIoException;
import net.sf.cotta.TPath;
import net.sf.cotta.memory.InMemoryFileSystem;
import net.sf.cotta.system.FileSystem;

@ServerTest
@RunLevel(Runlevel.NONE)
@ProductUnderTest(ProductType.ALL)
public class UnifiedGMeterMainTest extends TestBase {
  public UnifiedGMeterMainTest(String name) {
    super(name);
  }

  public void testCopyResultFilesThrowsErrorIfSourceFileDoesNotExist() throws TIoException {

    FileSystem fs = new InMemoryFileSystem();
    // copyResultFiles gets its file system from GMeterDependencies, so this shared setting routes
    // the copy to memory; each test installs a fresh one.
    GMeterDependencies.setFileSystem(fs);

    fs.createDir(TPath.parse("resultDir/filePath/"));
    fs.createDir(TPath.parse("tmpResultDir/filePath/"));

    try
    {
      UnifiedGMeterMain ugmm = new UnifiedGMeterMain();
      // Only the source's directory exists, not the file itself.
      ugmm.copyResultFiles("resultDir/filePath/filename.gtl", "tmpResultDir/filePath/filename.gtl");
      // fail throws AssertionFailedError, an Error, so the catch of Exception below does not
      // swallow it; the test passes only if the copy throws.
      fail("Expected to throw exception for missing file");
    }
    catch(Exception e)
    {

    }
  }

  public void testCopyResultFilesSucceedsIfDestinationFileAlreadyExists() throws Exception {

    FileSystem fs = new InMemoryFileSystem();
    GMeterDependencies.setFileSystem(fs);

    fs.createDir(TPath.parse("resultDir/filePath/"));
    fs.createDir(TPath.parse("tmpResultDir/filePath/"));

    TPath gtlFilePath = TPath.parse("tmpResultDir/filePath/filename.gtl");
    TPath resultPath = TPath.parse("resultDir/filePath/filename.gtl");
    fs.createFile(gtlFilePath);
    fs.createFile(resultPath);
    TFile gtlFile = new TFile(fs, gtlFilePath);

    String testContentForGtlFile = "test content for gtl file";
    gtlFile.save(testContentForGtlFile);

    TFile gtlFalseFile =  new TFile(fs, resultPath );
    // The destination starts with different text, so the assertion below shows it was replaced by
    // the source content.
    gtlFalseFile.save("another type of content");

    UnifiedGMeterMain ugmm = new UnifiedGMeterMain();
    ugmm.copyResultFiles("resultDir/filePath/filename.gtl", "tmpResultDir/filePath/filename.gtl");

    TFile resultFile =  new TFile(fs, resultPath );
    assertEquals(testContentForGtlFile, resultFile.load());
  }

  public void testCopyResultFilesSucceedsIfDestinationFileDoesNotExist() throws Exception {

    FileSystem fs = new InMemoryFileSystem();
    GMeterDependencies.setFileSystem(fs);

    // Only resultDir is created, not resultDir/filePath, so passing also shows the copy creates
    // the missing parent directory.
    fs.createDir(TPath.parse("resultDir"));
    fs.createDir(TPath.parse("tmpResultDir/filePath/"));

    TPath gtlFilePath = TPath.parse("tmpResultDir/filePath/filename.gtl");
    fs.createFile(gtlFilePath);

    // Just checking that the result directory does not contain a file with that name
    assertFalse(fs.fileExists(TPath.parse("resultDir/filePath/filename.gtl")));

    UnifiedGMeterMain ugmm = new UnifiedGMeterMain();
    ugmm.copyResultFiles("resultDir/filePath/filename.gtl", "tmpResultDir/filePath/filename.gtl");

    assertTrue(fs.fileExists(TPath.parse("resultDir/filePath/filename.gtl")));
  }

  public void testCopyResultFilesCopiesContentsIfDestinationFileDoesNotExist() throws Exception {

    FileSystem fs = new InMemoryFileSystem();
    GMeterDependencies.setFileSystem(fs);

    fs.createDir(TPath.parse("resultDir"));
    fs.createDir(TPath.parse("tmpResultDir/filePath/"));

    TPath gtlFilePath = TPath.parse("tmpResultDir/filePath/filename.gtl");
    fs.createFile(gtlFilePath);
    TFile gtlFile = new TFile(fs, gtlFilePath);

    String testContentForGtlFile = "test content for gtl file";
    gtlFile.save(testContentForGtlFile);

    TPath resultPath = TPath.parse("resultDir/filePath/filename.gtl");

    // Just checking that the result directory does not contain a file with that name
    assertFalse(fs.fileExists(resultPath));

    UnifiedGMeterMain ugmm = new UnifiedGMeterMain();
    ugmm.copyResultFiles("resultDir/filePath/filename.gtl", "tmpResultDir/filePath/filename.gtl");

    TFile resultFile =  new TFile(fs, resultPath );
    assertEquals(testContentForGtlFile, resultFile.load());
  }
}
