/*
 * Plugs an in-memory source control into AbstractScmAdapterTest: two static maps keyed by
 * canonical path hold the repository state and the pending change of each client file, and both
 * the adapter under test and the raw set-up methods read and write them. revertToDepotState
 * rebuilds the client directory and the repository from the FILENAMES codes. The raw methods put
 * pending changes straight into the map, and state() turns the two entries into the ScmState that
 * getScmState and rawGetScmState both return. Commit and submit are not supported, and
 * allowedToCommit reports false.
 */
package com.elnovio.commons.scm;

import gw.api.scm.IScmAdapter;
import gw.api.scm.ScmAdapterException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import junit.framework.Test;

/**
 * A test author's SCM adapter test: the operations of AbstractScmAdapterTest run over every set-up file of a
 * hand-made source control that keeps its repository in memory and its client directory on disk. Files of the
 * repository (second letter C) are synced read-only; a root user can write read-only files, so the files set up
 * read-only (first letter R) and the revert operation, which checks that, are left out.
 */
public class HandMadeScmAdapterTest extends AbstractScmAdapterTest {
  /**
   * A fixed folder under the system temp directory that revertToDepotState deletes and recreates
   * whole, so it must hold nothing else.
   */
  static final File CLIENT = new File(System.getProperty("java.io.tmpdir"), "handmadescm/client");
  /** Repository state by path: C checked in, D deleted in the repository; pending change: A, B, E, D. */
  static final Map<String, Character> REPOSITORY = new HashMap<String, Character>();
  /**
   * At most one pending letter per path: a later raw call or adapter action replaces the earlier
   * one.
   */
  static final Map<String, Character> PENDING = new HashMap<String, Character>();

  public static Test suite() throws Exception {
    return buildSuite(HandMadeScmAdapterTest.class);
  }

  protected HandMadeScmAdapterTest(boolean resetState, IScmOperation operation, String filename) {
    super(resetState, operation, filename);
  }

  public HandMadeScmAdapterTest(String testname) {
    super(testname);
  }

  public HandMadeScmAdapterTest() {
  }

  @Override
  protected List<String> getFilenamesToSetup() {
    // Only names starting with R are skipped, and the same list also serves as the names to test.
    List<String> names = new ArrayList<String>();
    for (String name : FILENAMES) {
      if (name.charAt(0) != 'R') {
        names.add(name);
      }
    }
    return names;
  }

  @Override
  protected List<String> getFilenamesToTest() {
    return getFilenamesToSetup();
  }

  @Override
  protected IScmOperation[] getOperationsToTest() {
    List<IScmOperation> operations = new ArrayList<IScmOperation>();
    // Filtered by type, so any subclass of RevertOperation is dropped as well.
    for (IScmOperation operation : super.getOperationsToTest()) {
      if (!(operation instanceof RevertOperation)) {
        operations.add(operation);
      }
    }
    return operations.toArray(new IScmOperation[0]);
  }

  @Override
  protected void revertToDepotState() throws Exception {
    // Deleting the whole directory first also clears read-only files left by earlier operations.
    gw.pl.util.FileUtil.deleteDirectoryRecursively(CLIENT);
    CLIENT.mkdirs();
    REPOSITORY.clear();
    PENDING.clear();
    // Second letter N means not in the repository and gets no entry; any other letter, such as C
    // or D, is stored as the repository state. Only C files are created on disk, and they are made
    // read-only as a sync would leave them.
    for (String name : FILENAMES) {
      if (name.charAt(1) != 'N') {
        REPOSITORY.put(key(getFile(name)), name.charAt(1));
      }
      if (name.charAt(1) == 'C') {
        getFile(name).createNewFile();
        getFile(name).setReadOnly();
      }
    }
  }

  @Override
  protected String getAdapterSubdir() {
    // Only the last name component, client.
    return CLIENT.getName();
  }

  @Override
  public String getClientDir() {
    return CLIENT.getPath();
  }

  @Override
  protected File getFile(String filename) {
    return new File(CLIENT, filename);
  }

  @Override
  protected void rawAdd(String filename) {
    PENDING.put(key(getFile(filename)), 'A');
  }

  @Override
  protected void rawIntegrate(String filename) {
    PENDING.put(key(getFile(filename)), 'B');
  }

  @Override
  protected void rawEdit(String filename) {
    PENDING.put(key(getFile(filename)), 'E');
  }

  @Override
  protected void rawDelete(String filename) {
    PENDING.put(key(getFile(filename)), 'D');
    // Unlike the adapter's delete, this always records D, even for a file that is not in the
    // repository.
    getFile(filename).delete();
  }

  @Override
  protected void rawRevert(String filename) {
    // Removes only the pending entry; the file on disk stays as it is.
    PENDING.remove(key(getFile(filename)));
  }

  @Override
  protected IScmAdapter.ScmState rawGetScmState(File file) {
    return state(file);
  }

  @Override
  protected IScmAdapter makeScmAdapter() {
    return new HandMadeScmAdapter();
  }

  @Override
  protected boolean isScmDown() {
    return false;
  }

  @Override
  protected boolean allowedToCommit() {
    return false;
  }

  @Override
  protected void rawFullCommit(String dir) {
    throw new UnsupportedOperationException("the hand-made source control does not commit");
  }

  /**
   * Canonical paths make different spellings of one path, such as relative ones or ones with ..,
   * give equal keys; the IOException is rethrown unchecked so callers need not declare it.
   */
  static String key(File file) {
    try {
      return file.getCanonicalPath();
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Examples: repository D with pending A gives DELETED_AND_ADD, C with nothing pending gives
   * CHECKED_IN, and no entries at all give NOT_IN_REPOSITORY. Any pending letter other than E, D
   * and A, such as B from rawIntegrate, falls to the branch cases.
   */
  static IScmAdapter.ScmState state(File file) {
    Character repository = REPOSITORY.get(key(file));
    Character pending = PENDING.get(key(file));
    // Comparing with 'D' unboxes the Character, so the null check must come first.
    boolean deleted = repository != null && repository == 'D';
    if (pending == null) {
      return repository == null ? IScmAdapter.ScmState.NOT_IN_REPOSITORY
          : deleted ? IScmAdapter.ScmState.DELETED_IN_REPOSITORY : IScmAdapter.ScmState.CHECKED_IN;
    }
    switch (pending) {
      case 'E': return IScmAdapter.ScmState.EDIT;
      case 'D': return IScmAdapter.ScmState.DELETE;
      case 'A': return deleted ? IScmAdapter.ScmState.DELETED_AND_ADD : IScmAdapter.ScmState.ADD;
      default: return deleted ? IScmAdapter.ScmState.DELETED_AND_BRANCH : IScmAdapter.ScmState.BRANCH;
    }
  }

  /** The adapter under test: works on the client directory and the repository above. */
  static class HandMadeScmAdapter implements IScmAdapter {
    public boolean fileExistsInScmRepository(File file) {
      return REPOSITORY.containsKey(key(file));
    }

    public void create(File file) throws ScmAdapterException {
      Character repository = REPOSITORY.get(key(file));
      // Refuses an existing file or a checked-in one; a path deleted in the repository may be
      // added again, and it then reads as DELETED_AND_ADD.
      if (file.exists() || repository != null && repository == 'C') {
        throw new ScmAdapterException("Cannot add " + file);
      }
      try {
        // Parent folders are made so that nested names can be added.
        file.getParentFile().mkdirs();
        file.createNewFile();
      } catch (IOException e) {
        throw new ScmAdapterException("Cannot add " + file, e);
      }
      PENDING.put(key(file), 'A');
    }

    public boolean isCreated(File file) {
      return Character.valueOf('A').equals(PENDING.get(key(file)));
    }

    public void edit(File file) throws ScmAdapterException {
      if (!file.exists()) {
        throw new ScmAdapterException("Cannot edit the missing file " + file);
      }
      Character repository = REPOSITORY.get(key(file));
      // A checked-in file becomes an edit; any other existing file, even one not in the
      // repository, is recorded as an add. It is then made writable, since checked-in files are
      // synced read-only.
      PENDING.put(key(file), repository != null && repository == 'C' ? 'E' : 'A');
      file.setWritable(true);
    }

    public boolean isEdited(File file) {
      return Character.valueOf('E').equals(PENDING.get(key(file)));
    }

    public void delete(File file) {
      // The file is removed first. A checked-in file then gets a pending delete, while for any
      // other file the pending entry is dropped, so an added file goes back to its repository
      // state.
      file.delete();
      Character repository = REPOSITORY.get(key(file));
      if (repository != null && repository == 'C') {
        PENDING.put(key(file), 'D');
      } else {
        PENDING.remove(key(file));
      }
    }

    public boolean isDeleted(File file) {
      return Character.valueOf('D').equals(PENDING.get(key(file)));
    }

    public void move(File source, File target) throws ScmAdapterException {
      if (!source.exists()) {
        throw new ScmAdapterException("Cannot move the missing file " + source);
      }
      // renameTo reports failure by returning false rather than by throwing, so its result is
      // checked.
      if (!source.renameTo(target)) {
        throw new ScmAdapterException("Cannot move " + source + " to " + target);
      }
      target.setWritable(true);
      // delete on the source, now missing, only updates its pending entry: D if it was checked in,
      // none otherwise. The target is then recorded as an add and made writable, because a
      // checked-in source was read-only.
      delete(source);
      PENDING.put(key(target), 'A');
    }

    public ScmState getScmState(File file) {
      return state(file);
    }

    public boolean canRevert() {
      return true;
    }

    public void revert(File[] files) throws ScmAdapterException {
      for (File file : files) {
        // The pending entry is dropped first. A checked-in file is then recreated empty if it is
        // missing and made read-only, and any other file is deleted, which matches what
        // revertToDepotState sets up.
        PENDING.remove(key(file));
        Character repository = REPOSITORY.get(key(file));
        try {
          if (repository != null && repository == 'C') {
            file.createNewFile();
            file.setReadOnly();
          } else {
            file.delete();
          }
        } catch (IOException e) {
          throw new ScmAdapterException("Cannot revert " + file, e);
        }
      }
    }

    public void submit(String description, File[] files) throws ScmAdapterException {
      throw new ScmAdapterException("the hand-made source control does not submit");
    }

    public List<String> getChangelist() {
      // A copy of the keys, so the returned list does not change with later operations.
      return new ArrayList<String>(PENDING.keySet());
    }
  }
}
