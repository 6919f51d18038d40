/*
 * Abstract JUnit base that checks an IScmAdapter implementation against setup files whose
 * three-letter names encode the state each file should be in. getOperationsToTest hands
 * AbstractScmTest a set of IScmOperation objects. Each operation builds a fresh adapter through
 * test.makeScmAdapter, makes one adapter call on one file, and checks the outcome against letters
 * of that file's name. Subclasses supply the client directory, whether committing is allowed, and
 * a raw full commit. Those feed the changelist tests, which create new files under the client root
 * and then read the adapter's changelist, and a timed changelist run over a generated tree.
 */
package com.elnovio.commons.scm;

import com.elnovio.pl.system.resource.FileSystemAdapter;
import com.elnovio.testharness.suites.ElnovioSuite;
import gw.pl.util.FileUtil;

import gw.api.scm.IScmAdapter;
import gw.api.scm.ScmAdapterException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import junit.framework.Assert;

public abstract class AbstractScmAdapterTest extends AbstractScmTest {

  protected AbstractScmAdapterTest(boolean resetState, IScmOperation operation, String filename) {
    super(resetState, operation, filename);
  }

  public AbstractScmAdapterTest(IScmOperation operation, String filename) {
    super(true, operation, filename);
  }

  public AbstractScmAdapterTest(String testname) {
    super(testname);
  }

  public AbstractScmAdapterTest() {
  }

  @Override
  protected IScmOperation[] getOperationsToTest(){
    // Each entry pairs one adapter call with its own expectations. RevertMultipleOperation is not
    // part of this array.
    return new IScmOperation[] {
        new FileExistsInScmRepositoryOperation(),
        new EditOperation(),
        new IsEditedOperation(),
        new CreateOperation(),
        new IsCreatedOperation(),
        new DeleteOperation(),
        new IsDeletedOperation(),
        new MoveOperation(),
        new GetScmStateOperation(),
        new RevertOperation(),
    };
  }

  /**
   * Root directory of the SCM client workspace. setClientRoot passes it to adapters, and
   * rawFullCommit commits it.
   */
  public abstract String getClientDir();

  public static class FileExistsInScmRepositoryOperation implements IScmOperation {
    public String getDisplayName() {
      return "FileExistsInScmRepository";
    }

    public void operateAndAssertResults(AbstractScmTest test, File file) throws ScmAdapterException {
      IScmAdapter scmAdapter = test.makeScmAdapter();
      boolean ret = scmAdapter.fileExistsInScmRepository(file);
      // A second name letter of 'N' means the file must not be in the repository; any other letter
      // means it must be there.
      Assert.assertEquals(file.getName().charAt(1) != 'N', ret);
    }

  }

  /**
   * Creating a file whose name contains spaces must work unless the SCM server is down.
   */
  public void testCreateFileWithSpace() throws ScmAdapterException {
    File file = getFile("File With Space.txt");
    IScmAdapter adapter = makeScmAdapter();
    try {
      adapter.create(file);
      // Reaching this line means create succeeded, which can only be expected when the SCM is up.
      assertTrue(!isScmDown());
    } catch (ScmAdapterException e) {
      // A failed create still passes when the SCM is up, as long as the file exists on disk and
      // the adapter reports it as created.
      if (!isScmDown()) {
        assertTrue(file.exists());
        assertTrue(adapter.isCreated(file));
      }

      // otherwise we expect fail
    }
  }


  public static class EditOperation implements IScmOperation {
    public String getDisplayName() {
      return "Edit";
    }

    public void operateAndAssertResults(AbstractScmTest test, File file) throws Exception {
      // A first name letter of 'N' marks a file that edit must reject with ScmAdapterException;
      // the assertion below fails if no exception comes.
      boolean expectsException = file.getName().charAt(0) == 'N';
      IScmAdapter scmAdapter = test.makeScmAdapter();
      try {
        scmAdapter.edit(file);
        Assert.assertTrue("Expected operation to throw an exception", !expectsException); 
        Assert.assertTrue(file.getName(), file.exists());
        Assert.assertTrue(file.getName(), file.canWrite());

        IScmAdapter.ScmState state = test.rawGetScmState(file);
        boolean existsInDepot = scmAdapter.fileExistsInScmRepository(file);
        // A file counts as open for add in both the ADD and DELETED_AND_ADD states, so an edit on
        // a repository-deleted file that reopens it for add also passes.
        boolean openedForAdd = state == IScmAdapter.ScmState.ADD || state == IScmAdapter.ScmState.DELETED_AND_ADD;
        boolean openedForEdit = state == IScmAdapter.ScmState.EDIT;

        Assert.assertEquals(file.getName().charAt(1) != 'N', existsInDepot);
        Assert.assertTrue("OpenForAdd: " + openedForAdd + "\nOpenForEdit: " + openedForEdit, openedForEdit || openedForAdd);
      } catch (ScmAdapterException e) {
        // The exception is swallowed only when it was expected and the SCM is up; an SCM outage
        // always rethrows, even for files that should fail.
        if (test.isScmDown() || !expectsException) {
          throw e; // otherwise we expect fail
        }
      }
    }

  }

  public static class IsEditedOperation implements IScmOperation {
    public String getDisplayName() {
      return "IsEdited";
    }

    public void operateAndAssertResults(AbstractScmTest test, File file) throws Exception {
      IScmAdapter scmAdapter = test.makeScmAdapter();
      boolean ret = scmAdapter.isEdited(file);
      // A third name letter of 'E' is the only case in which isEdited must report true.
      Assert.assertEquals(file.getName().charAt(2) == 'E', ret);
    }

  }

  public static class CreateOperation implements IScmOperation {
    public String getDisplayName() {
      return "Create";
    }

    public void operateAndAssertResults(AbstractScmTest test, File file) throws Exception {
      // Create must fail for a checked-in file (second letter 'C') or for any file whose first
      // letter is not 'N'. For example, "NNX" must succeed, while "NCX" and "WNX" must throw.
      boolean expectsException = file.getName().charAt(1) == 'C' ||  file.getName().charAt(0) != 'N';


      IScmAdapter scmAdapter = test.makeScmAdapter();

      // For a CVS adapter, with the files named exactly "RCD" or "WCD", create may return normally
      // without any of the checks below being made.
      boolean specialCaseForCVS = scmAdapter.getClass().getName().endsWith(".CVSAdapter")
          && (file.getName().equals("RCD")
          || file.getName().equals("WCD"));

      // A FileSystemAdapter outside test mode is still checked for the file being writable and
      // present, but not for the repository-existence letter.
      boolean specialCaseForFileSystemAdapter = scmAdapter.getClass().equals(FileSystemAdapter.class) && !((FileSystemAdapter)scmAdapter).isInTestMode();

      try {
        scmAdapter.create(file);
        if (!specialCaseForCVS) {
          Assert.assertTrue("Expected operation to throw an exception", !expectsException);
          Assert.assertTrue(file.getName(), file.exists());
          Assert.assertTrue(file.getName(), file.canWrite());

          IScmAdapter.ScmState state = test.rawGetScmState(file);

          // Repository existence is derived from the raw state here rather than from
          // fileExistsInScmRepository, so DELETED_AND_ADD counts both as in the depot and as
          // opened for add.
          boolean existsInDepot =
              state == IScmAdapter.ScmState.CHECKED_IN
              || state == IScmAdapter.ScmState.EDIT
              || state == IScmAdapter.ScmState.DELETE
              || state == IScmAdapter.ScmState.DELETED_IN_REPOSITORY
              || state == IScmAdapter.ScmState.DELETED_AND_ADD
              ;
          boolean openedForAdd = state == IScmAdapter.ScmState.ADD || state == IScmAdapter.ScmState.DELETED_AND_ADD;
          System.out.println("STATE = " + state);


          if (!specialCaseForFileSystemAdapter) {
            Assert.assertEquals(file.getName().charAt(1) != 'N', existsInDepot);
          }
          Assert.assertTrue("ExistsInDepot: " + existsInDepot + "\nOpenForAdd: " + openedForAdd, existsInDepot || openedForAdd);
        }
      } catch (ScmAdapterException e) {
        if (test.isScmDown() || !expectsException) {
          throw e; // otherwise we expect fail
        }
      }
    }

  }

  public static class IsCreatedOperation implements IScmOperation {
    public String getDisplayName() {
      return "IsCreated";
    }

    public void operateAndAssertResults(AbstractScmTest test, File file) throws Exception {
      IScmAdapter scmAdapter = test.makeScmAdapter();
      boolean ret = scmAdapter.isCreated(file);
      // A third name letter of 'A' is the only case in which isCreated must report true.
      Assert.assertEquals(file.getName().charAt(2) == 'A', ret);
    }

  }

  public static class DeleteOperation implements IScmOperation {
    public String getDisplayName() {
      return "Delete";
    }

    public void operateAndAssertResults(AbstractScmTest test, File file) throws Exception {
      IScmAdapter scmAdapter = test.makeScmAdapter();
      
      // Only use the adapter if it supports reverting
      if (scmAdapter.canRevert()) {
        scmAdapter.delete(file);
        Assert.assertTrue(file.getName(), !file.exists());
  
        IScmAdapter.ScmState state = test.rawGetScmState(file);
  
        boolean existsInDepot = scmAdapter.fileExistsInScmRepository(file);
  
        boolean openedForDelete = state == IScmAdapter.ScmState.DELETE;
  
        // Deleting must not change whether the file is in the repository. A file that was never
        // there must end up NOT_IN_REPOSITORY rather than in any pending state.
        Assert.assertEquals(file.getName().charAt(1) != 'N', existsInDepot);
        if (!existsInDepot) {
          Assert.assertEquals(IScmAdapter.ScmState.NOT_IN_REPOSITORY, state);
        }
        else {
          // For a file in the repository, a state other than DELETE is accepted only when the
          // second letter is 'D' or the first letter is 'N'. For example, "NCD" passes in any
          // state, and "WCE" must be in DELETE.
          Assert.assertTrue("OpenForDelete: " + openedForDelete, openedForDelete || file.getName().charAt(1) == 'D' || file.getName().charAt(0) == 'N');
        }
      }
    }

  }

  public static class IsDeletedOperation implements IScmOperation {
    public String getDisplayName() {
      return "IsDeleted";
    }

    public void operateAndAssertResults(AbstractScmTest test, File file) throws Exception {
      IScmAdapter scmAdapter = test.makeScmAdapter();
      boolean ret = scmAdapter.isDeleted(file);
      // A third name letter of 'D' is the only case in which isDeleted must report true.
      Assert.assertEquals(file.getName().charAt(2) == 'D', ret);
    }
    
  }

  public static class MoveOperation implements IScmOperation {
    public String getDisplayName() {
      return "Move";
    }

    public void operateAndAssertResults(AbstractScmTest test, File source) throws Exception {
      boolean expectsException = source.getName().charAt(0) == 'N';
      IScmAdapter scmAdapter = test.makeScmAdapter();
      if (scmAdapter.canRevert()) {
        try {
          // The target path is named after the running test, so each test moves its source to a
          // distinct new file under the test directory.
          File target = test.getFile(test.getName());
          scmAdapter.move(source, target);
          Assert.assertTrue("Expected operation to throw an exception", !expectsException);
          Assert.assertTrue(!source.exists());
          Assert.assertTrue(target.exists());
          Assert.assertTrue(target.canWrite());

          IScmAdapter.ScmState sourceState = test.rawGetScmState(source);
          boolean existsInDepot = scmAdapter.fileExistsInScmRepository(source);
          boolean openedForDelete = sourceState == IScmAdapter.ScmState.DELETE;
          // The source is checked by the same rules as DeleteOperation, and the target must then
          // be open for add.
          Assert.assertEquals(source.getName().charAt(1) != 'N', existsInDepot);
          if (!existsInDepot) {
            Assert.assertEquals(IScmAdapter.ScmState.NOT_IN_REPOSITORY, sourceState);
          }
          else {
            Assert.assertTrue("OpenForDelete: " + openedForDelete, openedForDelete || source.getName().charAt(1) == 'D' || source.getName().charAt(0) == 'N');
          }

          IScmAdapter.ScmState targetState = test.rawGetScmState(target);
          Assert.assertEquals(IScmAdapter.ScmState.ADD, targetState);
        } catch (ScmAdapterException e) {
          if (test.isScmDown() || !expectsException) {
            throw e; // otherwise we expect fail
          }
        }
      }
    }

  }

  public static class GetScmStateOperation implements IScmOperation {
    public String getDisplayName() {
      return "GetScmState";
    }

    public void operateAndAssertResults(AbstractScmTest test, File file) throws Exception {
      IScmAdapter scmAdapter = test.makeScmAdapter();
      IScmAdapter.ScmState state = scmAdapter.getScmState(file);
      // The order of the checks decides the expected state: the third letter is tested first, so
      // "WCE" must be EDIT and "NCD" must be DELETE whatever the second letter says. With a third
      // letter of 'A' or 'B', a second letter other than 'N' or 'D' asserts nothing.
      if (file.getName().charAt(2) == 'E') { // edit overrides everything
        Assert.assertEquals(IScmAdapter.ScmState.EDIT, state);
      }
      else if (file.getName().charAt(2) == 'D') {  // delete is the only one that matters
        Assert.assertEquals(IScmAdapter.ScmState.DELETE, state);
      }
      else if (file.getName().charAt(2) == 'A') {  // add (or out-and-in)
        if (file.getName().charAt(1) == 'N') {  // add
          Assert.assertEquals(IScmAdapter.ScmState.ADD, state);
        }
        else if (file.getName().charAt(1) == 'D') {  // out-and-in
          Assert.assertEquals(IScmAdapter.ScmState.DELETED_AND_ADD, state);
        }
      }
      else if (file.getName().charAt(2) == 'B') {  // branch (or out-and-in)
        if (file.getName().charAt(1) == 'N') {  // branch
          Assert.assertEquals(IScmAdapter.ScmState.BRANCH, state);
        }
        else if (file.getName().charAt(1) == 'D') {  // out-and-in
          Assert.assertEquals(IScmAdapter.ScmState.DELETED_AND_BRANCH, state);
        }
      }
      else {  // remaining case: check-in (or never existed)
        if (file.getName().charAt(1) == 'N') {  // never existed
          Assert.assertEquals(IScmAdapter.ScmState.NOT_IN_REPOSITORY, state);
        }
        else if (file.getName().charAt(1) == 'C') { // check-in
          Assert.assertEquals(IScmAdapter.ScmState.CHECKED_IN, state);
        }
        else if (file.getName().charAt(1) == 'D') { // remove-in
          Assert.assertEquals(IScmAdapter.ScmState.DELETED_IN_REPOSITORY, state);
        }
        else {
          Assert.fail("Unknown state");
        }
      }
    }
  }

  public static class RevertOperation implements IScmOperation {
    public String getDisplayName() {
      return "Revert";
    }

    public void operateAndAssertResults(AbstractScmTest test, File file) throws Exception {
      IScmAdapter scmAdapter = test.makeScmAdapter();
      if (scmAdapter.canRevert()) {
        scmAdapter.revert(new File[]{file});
        // After a revert, no pending add, delete or edit may remain on the file.
        Assert.assertTrue(!scmAdapter.isCreated(file));
        Assert.assertTrue(!scmAdapter.isDeleted(file));
        Assert.assertTrue(!scmAdapter.isEdited(file));

        boolean existsInDepot = scmAdapter.fileExistsInScmRepository(file);
        Assert.assertEquals(file.getName().charAt(1) != 'N', existsInDepot); // existence in depot should not have changed

        // Only files checked into the repository come back on disk after a revert, and they must
        // be read-only; every other file must be gone.
        boolean setupIsCheckedIntoRepo = file.getName().charAt(1) == 'C';
        if (setupIsCheckedIntoRepo) {
          Assert.assertTrue(file.exists());
          Assert.assertTrue(!file.canWrite());
        }
        else {
          Assert.assertTrue(!file.exists());
        }
      }
    }
  }

  public static class RevertMultipleOperation implements IScmOperation {
    public String getDisplayName() {
      return "Revert Multiple Files";
    }

    public void operateAndAssertResults(AbstractScmTest test, File file) throws Exception {
      IScmAdapter scmAdapter = test.makeScmAdapter();
      if (scmAdapter.canRevert()) {
        // The same file is passed twice, so revert must accept duplicate entries in its array and
        // leave the same end state as a single revert.
        scmAdapter.revert(new File[]{file, file});
        Assert.assertTrue(!scmAdapter.isCreated(file));
        Assert.assertTrue(!scmAdapter.isDeleted(file));
        Assert.assertTrue(!scmAdapter.isEdited(file));

        boolean existsInDepot = scmAdapter.fileExistsInScmRepository(file);
        Assert.assertEquals(file.getName().charAt(1) != 'N', existsInDepot); // existence in depot should not have changed

        boolean setupIsCheckedIntoRepo = file.getName().charAt(1) == 'C';
        if (setupIsCheckedIntoRepo) {
          Assert.assertTrue(file.exists());
          Assert.assertTrue(!file.canWrite());
        }
        else {
          Assert.assertTrue(!file.exists());
        }
      }
    }
  }

  public void testGetChangelistWorks() throws Exception {
    if (!isScmDown()) {
      // Setup runs here, inside the check that the SCM is up, so no setup is attempted against a
      // server that is down.
      setupTest();
      IScmAdapter adapter = makeScmAdapter();
      if (adapter.canRevert()) {
        setClientRoot(adapter);
        File newFile = getFile("n/dirs/deep/file");
        assertTrue(!newFile.exists());
        adapter.create(newFile);
  
        // The check uses WCE to tell a normal setup from an error setup, and the rest of the test
        // runs only when that file exists.
        if (getFile("WCE").exists()) {  // only do this for normal operations setups (not error ones)
          Thread.sleep(1500);
          
          // Rewriting WCE marks it as locally changed. The next two asserts check that setup left
          // WCE in EDIT and NCD in DELETE before the changelist is read.
          writeToFile(getFile("WCE"));
          assertEquals(IScmAdapter.ScmState.EDIT, adapter.getScmState(getFile("WCE"))); // assert the correct setup
          assertEquals(IScmAdapter.ScmState.DELETE, adapter.getScmState(getFile("NCD"))); // assert the correct setup
  
          List<String> files = adapter.getChangelist();
          boolean foundFile = false;
          boolean foundWCE = false;
          boolean foundNCD = false;
          // Entries are matched by suffix, checked in order, so any path ending in "file" counts
          // as the newly created file.
          for (String file : files) {
            if (file.endsWith("file")) {
              foundFile = true;
            } else if (file.endsWith("WCE")) {
              foundWCE = true;
            } else if (file.endsWith("NCD")) {
              foundNCD = true;
            }
          }
          assertTrue(foundFile);
          assertTrue(foundWCE);
          assertTrue(foundNCD);
        }
      }
    }
  }

  public void testGetChangelistSkipsDirectories() throws Exception {
    if (!isScmDown()) {
      setupTest();
      IScmAdapter adapter = makeScmAdapter();
      // Unlike testGetChangelistWorks, this test sets the client root and creates a file even when
      // the adapter cannot revert.
      setClientRoot(adapter);
  
      File newFile = getFile("n/dirs/deep/file");
      assertTrue(!newFile.exists());
      adapter.create(newFile);
  
      if (getFile("WCE").exists()) {  // only do this for normal operations setups (not error ones)
        List<String> files = adapter.getChangelist();
        for (String file : files) {
          // Creating "n/dirs/deep/file" also brings its new parent directories into being, and
          // none of them may appear as changelist entries.
          assertFalse(new File(file).isDirectory());
        }
      }
    }
  }

  /**
   * Writes the current test's name and a newline to the file, creating it or replacing its
   * contents.
   */
  protected void writeToFile(File file) throws IOException {
    // A read-only existing file is removed first so that the file writer can open the path.
    if (file.exists() && !file.canWrite()) {
      //noinspection ResultOfMethodCallIgnored
      file.delete();
    }
    BufferedWriter writer = new BufferedWriter(FileUtil.getFileWriter(file));
    try {
      writer.write(getName() + "\n");
    }
    finally {
      writer.flush();
      writer.close();
    }
  }

  /**
   * Tree shape for generateFilesForTree. Levels run from 0 up to NUM_LEVELS minus 1, with
   * NUM_PER_LEVEL directories per level.
   */
  private static final int NUM_LEVELS = 3;
  private static final int NUM_PER_LEVEL = 5;
  /**
   * Number of nested "deepN/" directories that generateFilesForDeep builds.
   */
  private static final int MAX_LEVEL = 10;
  /**
   * Share, in whole percent of the committed files, to rewrite and to delete after the commit.
   */
  private static final int PERCENT_EDIT = 10;
  private static final int PERCENT_DELETE = 10;

  public void testGetChangelistPerformance() throws Exception {
    // only run from inside the IDE
    if (ElnovioSuite.isInsideIntelliJ() && !isScmDown() && allowedToCommit()) {
      // revert everything
      revertToDepotState();

      // do the setup (and commit a tree) - then modify a few files
      IScmAdapter adapter = makeScmAdapter();
      List<File> newFiles = new LinkedList<File>();
      setClientRoot(adapter);

      // Starting at level 0 creates 915 files: 3 levels times 5 entries, each being one file plus
      // the 60 files of its level-1 subtree. The deep directory adds 5 more.
      generateFilesForTree(adapter, newFiles, "", 0);
      generateFilesForDeep(adapter, newFiles);

      // Committing leaves every generated file checked in, so the changes made next are the only
      // pending ones.
      rawFullCommit(getClientDir());

      Random random = new Random();
      // totalNumFiles is fixed before the removals below shrink newFiles. With 920 files, each
      // loop runs 10 * 920 / 100 = 92 times.
      int totalNumFiles = newFiles.size();
      
      // add uncommitted files in a new directory
      generateFilesForTree(adapter, new ArrayList<File>(10), "newdir/", 2);

      for (int i = 0; i < (PERCENT_EDIT * totalNumFiles / 100); i++) {
        int randIndex = random.nextInt(newFiles.size());
        // Removing each chosen file from the list means no file is both rewritten and deleted.
        File file = newFiles.remove(randIndex);
        writeToFile(file);
      }
      for (int i = 0; i < (PERCENT_DELETE * totalNumFiles / 100); i++) {
        int randIndex = random.nextInt(newFiles.size());
        File file = newFiles.remove(randIndex);
        //noinspection ResultOfMethodCallIgnored
        file.delete();
      }

      // Only the getChangelist call is timed, measured in wall-clock milliseconds.
      long start = System.currentTimeMillis();
      adapter.getChangelist();
      long end = System.currentTimeMillis();

      long timeTaken = end - start;
      System.out.println("Time taken: " + timeTaken);

      // The changelist over about 920 files, with 184 changes and 5 new files, must come back in
      // under 1500 ms.
      assertTrue("This operation took too long: " + timeTaken, timeTaken < 1500);

      // NOTE: don't clean up because the tree is good (and similar to starting state)
    }
  }

  /**
   * Subclasses return whether this SCM setup may commit to the repository. The performance test is
   * skipped when it returns false.
   */
  protected abstract boolean allowedToCommit();

  /**
   * Subclasses commit everything under the given client directory straight through the SCM,
   * without going through the adapter.
   */
  protected abstract void rawFullCommit(String dir) throws IOException;

  /**
   * Creates a file through the adapter in each directory "LevelL.N/", then recurses into that
   * directory. Every file is registered with the adapter and then written.
   */
  private void generateFilesForTree(IScmAdapter adapter, List<File> newFiles, String pathPrefix, int startLevel)
      throws ScmAdapterException, IOException
  {
    for (int level = startLevel; level < NUM_LEVELS; level++) {
      for (int number = 0; number < NUM_PER_LEVEL; number++) {
        String dirPrefix = pathPrefix + "Level" + level + "." + number + "/";

        File file = getFile(dirPrefix + "file" + number);
        newFiles.add(file);
        adapter.create(file);
        writeToFile(file);

        // The recursion passes startLevel + 1 rather than level + 1, so every loop pass at any
        // level recurses with the same start level.
        generateFilesForTree(adapter, newFiles, dirPrefix, startLevel + 1);
      }
    }
  }

  private void generateFilesForDeep(IScmAdapter adapter, List<File> newFiles)
      throws ScmAdapterException
  {
    StringBuilder deepDir = new StringBuilder();
    // Builds the path "deep0/deep1/.../deep9/" with MAX_LEVEL segments.
    for (int level = 0; level < MAX_LEVEL; level++) {
      deepDir.append("deep").append(level).append("/");
    }

    // Five files, file0 to file4, are registered with the adapter at the bottom of the deep path.
    // Unlike the tree files, they get no content written.
    for (int i = 0; i < 5; i++) {
      File file = getFile(deepDir.toString() + "file" + i);
      newFiles.add(file);
      adapter.create(file);
    }
  }

  /**
   * Points adapters that have a setClientRoot(String) method at getClientDir(); other adapters are
   * left unchanged.
   */
  private void setClientRoot(IScmAdapter adapter) throws InvocationTargetException, IllegalAccessException {
    // Call setClientRoot reflectively on adapters that provide it
    try {
      // Only public methods are found by getMethod. NoSuchMethodException is ignored, but
      // exceptions raised by the invoked method itself propagate as InvocationTargetException.
      Method setClientRootMethod = adapter.getClass().getMethod("setClientRoot", new Class[]{String.class});
      setClientRootMethod.invoke(adapter, new Object[]{getClientDir()});
    } catch (NoSuchMethodException e) {
      // If method doesn't exist, then ignore
    }
  }

}
