/*
 * Contract for database-specific builders. They turn file and data descriptions into load command
 * text, write batch scripts for max keys and spatial index handling, wrap SQL into batch commands,
 * and supply the CommandLineExecutor that runs them. Both testing hooks do nothing by default.
 */
package com.elnovio.pl.performance.bcp;

import java.util.Collection;

import net.sf.cotta.TFileFactory;
import net.sf.cotta.TPath;
import net.sf.cotta.system.FileSystem;

interface DBCommandBuilder {
  String getFileLoadCommands(BCPFileInfo fileInfo, BCPDataDesc dataDesc, TPath bcpScriptsDir, FileSystem fileSystem);

  String createMaxKeysBatch(TPath bcpScriptsDir, TFileFactory tFileFactory);

  String createUnusableSpatialIndexBatch(TPath bcpScriptsDir, TFileFactory tFileFactory);

  String createRebuildSpatialIndexBatch(TPath bcpScriptsDir, TFileFactory tFileFactory);

  default void doWorkBeforeLoadDuringTesting(TPath bcpScriptsDir) {
  }

  default void doWorkAfterLoadDuringTesting(TPath bcpScriptsDir) {
  }

  String getSQLBatchCommand(String updateSQLCommand);

  CommandLineExecutor getExecutor(String cmd, String workingDir);

  TPath getTargetDir();

  String getFileLoadAllCommands(Collection<BCPFileInfo> filesToBCPIn, BCPDataDesc dataDesc, TPath bcpScriptsDir, FileSystem fileSystem);
}
