package com.elnovio.commons.scm;

import gw.api.scm.IScmAdapter;

import java.io.File;
import java.util.List;

/**
 * Adds to a test the hooks needed to stage remote changes in a second client directory before a
 * submit.
 */
public interface IScmWithSubmitTest {
  IScmAdapter makeScmAdapter();
  
  void setupTest() throws Exception;

  /**
   * When false, submitted deletes are expected to report NOT_IN_REPOSITORY instead of
   * DELETED_IN_REPOSITORY.
   */
  boolean doesSupportDeletedInRepository();

  List<String> getFilenamesToSetup();

  String getClientDir();

  /**
   * Do a commit from the specified client dir.
   * @param commitLabel the message to associate with the commit.
   * @param clientDir directory to commit.
   */
  void rawFullCommit( String commitLabel, File clientDir ) throws Exception;

  /**
   * Do a sync
   * @param clientDir directory to sync.
   */
  void rawFullSync( String clientDir ) throws Exception;

}
