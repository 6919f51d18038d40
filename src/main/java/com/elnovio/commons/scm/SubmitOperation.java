package com.elnovio.commons.scm;

import gw.pl.util.FileUtil;

import gw.api.scm.IScmAdapter;
import gw.api.scm.ScmAdapterException;
import gw.testharness.TestBase;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Tests for checked for changes before committing a file to scm.
 */
public final class SubmitOperation extends TestBase implements AbstractScmTest.  IScmOperation {

  /**
   * Adds a fourth character for the change made by the other client: N none, E edited, D deleted,
   * A added. Files not opened locally are skipped. Checked-in files get N, E and D, and the others
   * get N and A, so "RCE" expands to RCEN, RCEE and RCED.
   */
  public static List<String> getFilenamesToSetup( List<String> filenames ) {
    List<String> list = new ArrayList<String>( filenames.size() * 3 );
    for (String filename : filenames) {
      if (filename.charAt( 2 ) != 'N') {  // only if we edited it beforehand
        list.add( filename + "N" );  // nothing extra in repository
        if (filename.charAt( 1 ) == 'C') { // File already exists in repository
          list.add( filename + "E" );  // changes done in /client2
          list.add( filename + "D" );  // deleted in /client2
        } else {
          list.add( filename + "A" ); // File added in /client2
        }
      }
    }
    return list;
  }

  /**
   * Added in client2
   * Edited in client2
   * Deleted in client2
   *
   * @param test pass in the test base object
   */
  public static void setupTest( IScmWithSubmitTest test ) throws Exception {
    // A directory for the second client
    setupClient2( test );

    // Now using the adapter under test, create the files returned by getFilenamesToSetup().
    IScmAdapter adapter = test.makeScmAdapter();
    // One timestamp is shared by every file, and all of them are committed together from client2.
    String contents = Long.toString( System.currentTimeMillis()) ;
    for (String filename : test.getFilenamesToSetup()) {
      File file = getFile( test, filename );
      if (filename.charAt( 3 ) == 'E') {
        // edit the file
        if (!file.exists()) {
          file.createNewFile(); // pre-existing file edited
        }
        adapter.edit( file );
      } else if (filename.charAt( 3 ) == 'A') {
        // add the file
        if ( file.exists() ) {
          file.delete(); // if it exists, it can't be added
        }
        adapter.create( file );
      } else if (filename.charAt( 3 ) == 'D') {
        // delete the file
        if ( file.exists() ) {
          file.delete();
        }
        adapter.delete( file );
      }
      // Deleted files must not be recreated, and N files are left unchanged.
      if (filename.charAt( 3 ) != 'N' && filename.charAt( 3 ) != 'D') {
        writeTestStringToFile( contents, file );
      }
    }
    test.rawFullCommit( "commit 1", new File( getClientDir( test ) ) );
  }

  private static void writeTestStringToFile( String contents, File file ) throws IOException {
    BufferedWriter writer = new BufferedWriter( FileUtil.getFileWriter( file ) );
    try {
      writer.write( contents );
    } finally {
      writer.flush();
      writer.close();
    }
  }

  private static void setupClient2( IScmWithSubmitTest test ) throws Exception {
    File client2 = new File( getClientDir( test ) );
    FileUtil.deleteDirectoryRecursively( client2 );
    client2.mkdir();

    test.rawFullSync( getClientDir( test ) );
  }

  private static File getFile( IScmWithSubmitTest test, String filename ) {
    return new File( getClientDir( test ) + "/" + filename );
  }

  /**
   * The second client lives beside the first, with "2" appended to the directory name.
   */
  private static String getClientDir( IScmWithSubmitTest test ) {
    return test.getClientDir() + "2";
  }

  public static String getHumanReadableFileName( String filename, String humanReadableFileName ) {
    String suffix;
    if (filename.charAt( 3 ) == 'N') {
      suffix = "_NoChanges";
    } else if (filename.charAt( 3 ) == 'E') {
      suffix = "_EditedByOther";
    } else if (filename.charAt( 3 ) == 'A') {
      suffix = "_AddedByOther";
    } else if (filename.charAt( 3 ) == 'D') {
      suffix = "_DeletedByOther";
    } else {
      suffix = "_Unknown"; 
    }
    return humanReadableFileName + suffix;
  }

  @Override
  public String getDisplayName() {
    return "Submit";
  }

  @Override
  public void operateAndAssertResults( AbstractScmTest test, File file ) throws Exception {
    IScmAdapter scmAdapter = test.makeScmAdapter();

    String filename = file.getName();
    // These are the combinations where the submit must fail. Any ScmAdapterException outside them
    // is rethrown below.
    boolean expectsException = ( filename.charAt( 1 ) == 'N' && filename.charAt( 2 ) == 'N' ) // not in repository and not opened
      || ( filename.charAt( 0 ) == 'N' && filename.charAt( 2 ) != 'D' ) // nothing on disk but something screwed up by adding, etc
      || ( filename.charAt( 0 ) != 'N' && filename.charAt( 2 ) == 'D' ) // on disk but opened for delete
      || ( filename.charAt( 0 ) == 'R' ) // read-only
      || ( filename.charAt( 3 ) == 'E' ) // edited remotely (overwrite local changes/problem at client2)
      || ( filename.charAt( 2 ) == 'A' && filename.charAt( 3 ) == 'A' ) // added both locally and remotely (sort of overwrite)
      || ( filename.charAt( 2 ) == 'E' && filename.charAt( 3 ) == 'D' ) // edited locally and deleted remotely (edit + deletion conflict)
      || ( filename.equals( "NCDD" ) && scmAdapter.getClass().getName().endsWith( ".SVNAdapter" ) ); // trying to commit a file marked as deleted but missing causes SVN to return an exception

    try {
      // We want to change the content of the file to something unique
      if (file.exists()) {
        boolean canWrite = file.canWrite();
        // A read-only file is deleted and rewritten so the new content can be written, and then it
        // is made read-only again.
        if (!canWrite) {
          file.delete();
        }

        String contents = Long.toString(System.currentTimeMillis());
        writeTestStringToFile(contents, file);

        if (!canWrite) {
          file.setReadOnly();
        }
      }

      scmAdapter.submit(test.getName(), new File[] {file});

      // This assert sits inside the try and is not an ScmAdapterException, so a submit that
      // unexpectedly succeeds always fails the test.
      assertTrue("Expected operation to throw an exception", !expectsException);

      // These are files deleted locally, or deleted in the repository but not re-added, so after
      // the submit they should not be plainly checked in.
      if (filename.charAt(2) == 'D' || (filename.charAt(1) == 'D' && filename.charAt(2) != 'A')) {
        IScmAdapter.ScmState expectedDeletedInRepositoryState = ((IScmWithSubmitTest) test).doesSupportDeletedInRepository() ?
            IScmAdapter.ScmState.DELETED_IN_REPOSITORY : IScmAdapter.ScmState.NOT_IN_REPOSITORY;
        // With that condition (in effect) the cvs module thinks that the file is already in the repository, and so nothing happens.
        if (filename.equals("NCDD") && scmAdapter.getClass().getName().endsWith(".CVSAdapter")) {
          expectedDeletedInRepositoryState = IScmAdapter.ScmState.CHECKED_IN;
        }

        assertEquals(expectedDeletedInRepositoryState, scmAdapter.getScmState(file));
      } else {
        assertEquals(IScmAdapter.ScmState.CHECKED_IN, scmAdapter.getScmState(file));
      }

      // A submitted file that remains is expected to be read-only afterwards.
      if (filename.charAt(2) != 'D') {
        assertTrue(file.exists());
        assertTrue(file.canRead());
        assertTrue(!file.canWrite());
      }
    } catch (ScmAdapterException e) {
      // Expected failures are swallowed only when the SCM is reachable. When the SCM is down,
      // every failure propagates to the caller.
      if (test.isScmDown() || !expectsException) {
        throw e;
      }
    }
  }
}
