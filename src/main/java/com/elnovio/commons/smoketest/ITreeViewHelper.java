package com.elnovio.commons.smoketest;

import gw.smoketest.platform.web.PCFElementId;

/**
 * Opens and closes tree view nodes.
 */
public interface ITreeViewHelper {

  /**
   * Flips the node's open state. Read isFolderOpen to learn the result.
   */
  void toggleNode(PCFElementId id);

  boolean isFolderOpen(PCFElementId id);

  boolean isFolder(PCFElementId id);
}
