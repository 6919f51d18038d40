/*
 * Base class for SCM adapter tests: it builds a JUnit suite by reflection, with one
 * testScmOperation instance for each operation and three-letter file code, then each named test
 * method, with testCleanup last. Each code gives a file's state on disk (N, R or W), in the
 * repository (N, C or D) and as opened (N, A, B, E or D). setupTest uses the subclass's raw
 * primitives to bring every file to its coded state, then checks the result with validateFiles.
 * Setup runs once per operation, and failures are tolerated whenever isScmDown reports true.
 */
package com.elnovio.commons.scm;

import com.elnovio.testharness.SuiteUtil;
import com.elnovio.util.BuildProperties;
import gw.pl.util.FileUtil;

import gw.api.scm.IScmAdapter;
import gw.api.system.server.Runlevel;
import gw.testharness.DoNotRunInContainer;
import gw.testharness.RunLevel;
import gw.testharness.ServerTest;
import gw.testharness.TestBase;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import junit.framework.Test;

import org.apache.commons.lang.StringUtils;

@ServerTest @RunLevel(Runlevel.NONE) @DoNotRunInContainer
public abstract class AbstractScmTest extends TestBase {

  /**
   * Used for named test methods; with no operation set, getName falls back to the plain method
   * name.
   */
  public AbstractScmTest(String testname) {
    this(testname, false, null, null);
  }

  /**
   * buildSuite calls this through getConstructor, so subclasses need a public no-arg constructor.
   * The instance it makes is only used to ask which operations and filenames to test.
   */
  public AbstractScmTest() {
    this("revertToDepotState");
  }

  /**
   * buildSuite finds this signature with getDeclaredConstructor, so each subclass must declare a
   * (boolean, IScmOperation, String) constructor. Instances made this way run testScmOperation.
   */
  protected AbstractScmTest(boolean resetState, IScmOperation operation, String filename) {
    this("testScmOperation", resetState, operation, filename);
  }

  private AbstractScmTest(String testname, boolean resetState, IScmOperation operation, String filename) {
    super(testname);
    _resetState = resetState;
    _operation = operation;
    _filename = filename;
  }

  @Override
  public String getName() {
    // For example, operation "Submit" on "RCE" yields
    // "testSubmitOnFile_ReadOnly_CheckedIn_Edited", which gives every generated test a distinct
    // name.
    return _operation == null ? super.getName()
        : "test" + _operation.getDisplayName() + "OnFile" + getHumanReadableFileName(_filename);
  }


  /**
   * Decodes the first three characters one by one, so filename must be at least three characters
   * long. Any unrecognised character still yields a name instead of throwing.
   */
  protected String getHumanReadableFileName( String filename )
  {
    StringBuilder name = new StringBuilder();

    char code = filename.charAt( 0 );
    if ( code == 'N' )
    {
      name.append( "_NotOnDisk" );
    }
    else if ( code == 'R' )
    {
      name.append( "_ReadOnly" );
    }
    else if ( code == 'W' )
    {
      name.append( "_Writable" );
    }
    else
    {
      name.append( "Unknown" );
    }

    code = filename.charAt( 1 );
    if ( code == 'N' )
    {
      name.append( "_NotInScm" );
    }
    else if ( code == 'C' )
    {
      name.append( "_CheckedIn" );
    }
    else if ( code == 'D' )
    {
      name.append( "_Deleted" );
    }
    else
    {
      name.append( "_Unknown" );
    }

    code = filename.charAt( 2 );
    if ( code == 'N' )
    {
      name.append( "_NotOpened" );
    }
    else if ( code == 'A' )
    {
      name.append( "_Added" );
    }
    else if ( code == 'B' )
    {
      name.append( "_Branched" );
    }
    else if ( code == 'E' )
    {
      name.append( "_Edited" );
    }
    else if ( code == 'D' )
    {
      name.append( "_Deleted" );
    }
    else
    {
      name.append( "_Unknown" );
    }

    return name.toString();
  }

  protected List<String> getFilenamesToSetup() {
    return Arrays.asList(FILENAMES);
  }

  protected List<String> getFilenamesToTest() {
    return Arrays.asList(FILENAMES);
  }

  /**
   * Order matters: the revert clears earlier SCM state, then the disk state is set, then the file
   * is opened in SCM. Finally the disk state is applied again, because the SCM step may have
   * changed it.
   */
  protected void setupTest() throws Exception {
    revertToDepotState();

    // Setup the files.
    for (String filename : getFilenamesToSetup()) {
      if (filename.charAt(0) == 'N') {
        deleteFile( filename );
      } else if (filename.charAt(0) == 'R') {
        createOrMakeReadonly( filename );
      } else if (filename.charAt(0) == 'W') {
        createOrMakeWritable( filename );
      } else {
        throw new IllegalArgumentException( "Unknown file: " + filename );
      }

      // Code 'N' leaves the file unopened, and any other character aborts setup.
      if (filename.charAt(2) == 'A') {
        rawAdd( filename );
      } else if (filename.charAt(2) == 'B') {
        rawIntegrate( filename );
      } else if (filename.charAt(2) == 'E') {
        rawEdit( filename );
      } else if (filename.charAt(2) == 'D') {
        rawDelete( filename );
      } else if (filename.charAt(2) == 'N') {
        // do nothing
      } else {
        throw new IllegalArgumentException( "Unknown file: " + filename );
      }

      // reset the file status back to what we want it to be
      File file = getFile(filename);

      // If a file coded readable or writable is missing after the delete step, an empty file is
      // recreated so the disk character still holds.
      if (filename.charAt(2) == 'D') {
        if (filename.charAt(0) == 'R') {
          if (!file.exists()) {
            file.createNewFile();
          }
        } else if (filename.charAt(0) == 'W') {
          if (!file.exists()) {
            file.createNewFile();
          }
        }
      }

      // Applies the disk state a second time, since opening the file may have removed it or
      // changed its write permission.
      if (filename.charAt(0) == 'N') {
        file.delete();
      } else if (filename.charAt(0) == 'R') {
        if (file.canWrite()) {
          file.setReadOnly();
        }
      } else if (filename.charAt(0) == 'W') {
        if (!file.canWrite()) {
          FileUtil.makeWritable(file);
        }
      }

    }

    // Make sure our files have what we expect after the setup
    validateFiles();
  }

  /**
   * The middle character is not checked here, and open state 'N' asserts nothing about SCM state.
   * Added and branched files also accept the DELETED_AND_ variants, which files deleted in the
   * repository report.
   */
  protected final void validateFiles() throws Exception {
    for (String filename : getFilenamesToSetup()) {
      File file = getFile(filename);

      if (filename.charAt(0) == 'N') {
        assertTrue( filename, !file.exists() );
      } else if (filename.charAt(0) == 'R') {
        assertTrue( filename, file.exists() );
        assertTrue( filename, file.canRead() );
        assertTrue( filename, !file.canWrite() );
      } else if (filename.charAt(0) == 'W') {
        assertTrue( filename, file.exists() );
        assertTrue( filename, file.canRead() );
        assertTrue( filename, file.canWrite() );
      }

      IScmAdapter.ScmState state = rawGetScmState( file );
      if (filename.charAt(2) == 'A') {
        assertTrue( filename + ": " + state, IScmAdapter.ScmState.ADD == state || IScmAdapter.ScmState.DELETED_AND_ADD == state);
      } else if (filename.charAt(2) == 'B') {
        assertTrue( filename + ": " + state, IScmAdapter.ScmState.BRANCH == state || IScmAdapter.ScmState.DELETED_AND_BRANCH == state);
      } else if (filename.charAt(2) == 'E') {
        assertEquals( filename + ": " + state, IScmAdapter.ScmState.EDIT, state);
      } else if (filename.charAt(2) == 'D') {
        assertEquals( filename + ": " + state, IScmAdapter.ScmState.DELETE, state );
      }
    }
  }

  private void deleteFile( String filename ) throws Exception {
    rawRevert( filename );  // required so we can delete the file we want to delete

    File file = getFile(filename);
    file.delete();

    assertFalse( filename, file.exists() );
  }

  /**
   * Reverting first releases any SCM hold on the file, so its existence and permissions can be set
   * directly.
   */
  private void createOrMakeReadonly( String filename ) throws Exception {
    rawRevert( filename );

    File file = getFile(filename);
    if ( !file.exists() ) {
      file.createNewFile();
    }

    if ( file.canWrite() ) {
      file.setReadOnly();
    }

    assertTrue( filename, file.exists() );
    assertTrue( filename, !file.canWrite() );
  }

  private void createOrMakeWritable( String filename ) throws Exception {
    rawRevert( filename );

    File file = getFile(filename);
    if ( !file.exists() ) {
      file.createNewFile();
    }
    // now make file writable
    FileUtil.makeWritable( file );

    assertTrue( filename, file.exists() );
    assertTrue( filename, file.canWrite() );
  }

  protected abstract void revertToDepotState() throws Exception;

  protected abstract String getAdapterSubdir(); // pathnames should be relative to this directory

  protected abstract File getFile(String filename);

  protected abstract void rawAdd( String filename ) throws Exception;

  protected abstract void rawIntegrate( String filename ) throws Exception;

  protected abstract void rawEdit( String filename ) throws Exception;

  protected abstract void rawDelete( String filename ) throws Exception;

  protected abstract void rawRevert( String filename ) throws Exception;

  protected abstract IScmAdapter.ScmState rawGetScmState( File file ) throws Exception;

  protected abstract IScmAdapter makeScmAdapter();

  protected abstract IScmOperation[] getOperationsToTest();

  protected abstract boolean isScmDown();

  private boolean _resetState;
  private IScmOperation _operation;
  private String _filename;

  /**
   * Holds 27 codes, one for each pair of disk and repository state. The open state depends on the
   * repository: files not in SCM or deleted there get A, B or N, and checked-in files get E, D or
   * N.
   */
  protected static final String[] FILENAMES = {
      "NNA", "NNB", "NNN",
      "NCE", "NCD", "NCN",
      "NDA", "NDB", "NDN",
      "RNA", "RNB", "RNN",
      "RCE", "RCD", "RCN",
      "RDA", "RDB", "RDN",
      "WNA", "WNB", "WNN",
      "WCE", "WCD", "WCN",
      "WDA", "WDB", "WDN",
  };

  protected static Test buildSuite( Class<? extends AbstractScmTest> testClass )
      throws InvocationTargetException, NoSuchMethodException, InstantiationException, IllegalAccessException {
    SuiteUtil suiteutil = new SuiteUtil();

    AbstractScmTest scmTest = getInstance(testClass);

    Constructor<? extends AbstractScmTest> constructor = getConstructorForOperation(testClass);
    IScmOperation[] operations = scmTest.getOperationsToTest();
    for (IScmOperation operation : operations) {
      // Only the first filename for each operation resets state. Later tests of the same operation
      // run on whatever the earlier ones left behind, so tests within an operation depend on their
      // order.
      boolean resetState = true;
      for (String filename : scmTest.getFilenamesToTest()) {
        AbstractScmTest abstractScmTest = constructor.newInstance(resetState, operation, filename);
        suiteutil.addTest( abstractScmTest );
        resetState = false;
      }
    }

    // Named tests come after all operation tests; getTests puts testCleanup at the very end.
    Constructor<? extends AbstractScmTest> namedFunctionConstructor = getNamedFunctionConstructor(testClass);
    List<String> tests = getTests(testClass);
    for (String test : tests) {
      suiteutil.addTest( namedFunctionConstructor.newInstance(test));
    }

    return suiteutil.getTestSuite();
  }

  @Override
  protected int getSuiteTestCount() {
    // Must match the number of tests buildSuite adds. getTests always appends testCleanup, so the
    // second term is at least one.
    return getOperationsToTest().length * getFilenamesToTest().size() + getTests(getClass()).size();
  }

  private static Constructor<? extends AbstractScmTest> getConstructorForOperation(Class<? extends AbstractScmTest> testClass)
    throws NoSuchMethodException {
    return testClass.getDeclaredConstructor(boolean.class, IScmOperation.class, String.class);
  }

  private static Constructor<? extends AbstractScmTest> getNamedFunctionConstructor(Class<? extends AbstractScmTest> testClass)
    throws NoSuchMethodException {
    return testClass.getDeclaredConstructor(String.class);
  }

  private static AbstractScmTest getInstance(Class<? extends AbstractScmTest> testClass)
      throws NoSuchMethodException, InvocationTargetException, IllegalAccessException, InstantiationException {
    Constructor<? extends AbstractScmTest> constructor = testClass.getConstructor();
    return constructor.newInstance();
  }

  /**
   * getMethods returns public inherited methods too, so base-class tests such as
   * testDotDotInPathName are included. testScmOperation is left out because buildSuite drives it
   * per operation. Only testCleanup has a fixed position, since the order of getMethods is
   * unspecified.
   */
  private static List<String> getTests( Class clazz )
  {
    List<String> tests = new ArrayList<String>();
    Method[] methods = clazz.getMethods();
    for (int i = 0; i < methods.length; i++) {
      Method method = methods[i];
      if (method.getName().startsWith( "test" )
          && !method.getName().equals( TEST_SCM_OPERATION )
          && !method.getName().equals( TEST_CLEAN_UP_OPERATION )) {
        tests.add( method.getName() );
      }
    }
    tests.add( TEST_CLEAN_UP_OPERATION ); // this one HAS to be last
    return tests;
  }

  private static final String TEST_SCM_OPERATION = "testScmOperation";
  private static final String TEST_CLEAN_UP_OPERATION = "testCleanup";

  /**
   * Implementations perform one SCM action on the given file and assert its outcome, using the
   * test object to reach the adapter and its state.
   */
  public interface IScmOperation {
    String getDisplayName();

    void operateAndAssertResults( AbstractScmTest test, File file ) throws Exception;
  }

  public void testScmOperation() throws Exception {
    // Only the first instance for each operation has this flag set, so the shared files are set up
    // once per operation.
    if (_resetState) {
      setupTest();
    }
    try {
      _operation.operateAndAssertResults(this, getFile(_filename));
      // This Java assert runs only when assertions are enabled, and flags a success while the SCM
      // claims to be down.
      assert !isScmDown();
    } catch (Exception e) {
      // When the SCM is down, the exception is swallowed, but files must still match their setup
      // state.
      if (!isScmDown()) {
        throw e;
      }
      validateFiles();
    }
  }

  public void testCleanup() throws Exception {
    revertToDepotState();
  }

  protected static String getSCMTestingHome() {
    String scmTestingHome = BuildProperties.getSCMTestingHome();
    // fail ends the test, so the replace below never sees an empty value.
    if (StringUtils.isEmpty(scmTestingHome)) {
      fail("Please specify the property \"scmtesting.home\" in your build.properties file. " +
          "If you are testing Perforce, you must include //depot/testpilot/build-data/scmtesting in your clientspec " +
          "and the value of the property is the associated directory.");
    }

    // Normalises separators, for example "C:\scm\home" becomes "C:/scm/home".
    return scmTestingHome.replace( '\\', '/' );
  }

  protected static String getUserName()
  {
    return System.getProperty("user.name");
  }

  public void testDotDotInPathName() throws Exception {
    setupTest();

    try {
      // Reaches RCN through a parent-directory segment, for example "../<subdir>/RCN". It then
      // checks that the adapter still reports CHECKED_IN, but only if the file resolves and an
      // adapter exists.
      File file = getFile("../" + getAdapterSubdir() + "/RCN");
      if (file.exists()) {
        IScmAdapter adapter = makeScmAdapter();
        if (adapter != null) {
          assertEquals(IScmAdapter.ScmState.CHECKED_IN, adapter.getScmState(file));
        }
      }
      assert !isScmDown();
    } catch (Exception e) {
      if (!isScmDown()) {
        throw e;
      }
      validateFiles();
    }
  }
}
