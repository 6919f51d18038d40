/*
 * Builds the set of import files to replicate from a listing file in the bcp directory. Each
 * listed relative path becomes a table-name and file-name pair. Every file that the supplied info
 * reports for the excluded and replicate-once entity types is then dropped. The result is frozen
 * as an unmodifiable set in reading order, and whether the whole run is staging is judged from its
 * first entry.
 */
package com.elnovio.pl.performance.bcp;

import com.google.common.base.Predicates;
import com.google.common.collect.Iterables;

import gw.entity.IEntityType;
import gw.pl.util.FileUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.sf.cotta.TPath;

class BCPFiles {
  /**
   * Name of the file, inside the bcp directory, that lists the bcp files.
   */
  public static final String BCP_FILES_FILE_NAME = "bcp_files.txt";

  private final Set<TableFile> _bcpFiles;
  private final boolean _isStaging;

  /**
   * Opens the listing file directly under bcpDir; the set-building method closes the reader, not
   * this one.
   */
  public static BCPFiles loadAndRemoveExclusionsAndOnce(TPath bcpDir, IBCPInfo bcpInfo) throws IOException {
    File bcpFilesFile = new File(bcpDir.toPathString(), BCP_FILES_FILE_NAME);
    BufferedReader bcpFilesReader = new BufferedReader(FileUtil.getFileReader(bcpFilesFile));
    return new BCPFiles(bcpFilesReader, bcpInfo);
  }

  /**
   * @param bcpFilesReader This should contain a list of files in the form of:
   *                       tableName1/FilePath1
   *                       tableName2/FilePath2
   *                       ...
   */
  BCPFiles(BufferedReader bcpFilesReader, IBCPInfo bcpInfo) throws IOException {
    _bcpFiles = Collections.unmodifiableSet(loadAndRemoveExclusionsAndOnce(bcpFilesReader, bcpInfo));
    // Only the first file in reading order is checked, so an empty set counts as not staging.
    _isStaging = !_bcpFiles.isEmpty() && isStaging(_bcpFiles.iterator().next());
  }

  static boolean isStaging(TableFile tableFile) {
    String tableName = tableFile.getTableName();
    // Two word characters, then "st_", then more word characters: for example "abst_user" matches
    // and "ab_user" does not.
    return tableName.matches("^(\\w{2})st_(\\w+)$");
  }

  static Set<TableFile> loadAndRemoveExclusionsAndOnce(BufferedReader bcpFilesReader, IBCPInfo bcpInfo) throws IOException {
    try {
      Set<TableFile> bcpFiles = new LinkedHashSet<TableFile>();
      String line;

      // Each line is a relative path of the form tableName/fileName
      while ((line = bcpFilesReader.readLine()) != null) {
        TPath relativePath = TPath.parse(line);
        // For "ab_user/part1.txt", the parent's last element gives table "ab_user" and the last
        // element gives file "part1.txt".
        bcpFiles.add(new TableFile(relativePath.parent().lastElementName(), relativePath.lastElementName()));
      }

      List<IEntityType> types = new ArrayList<IEntityType>();
      types.addAll(bcpInfo.getExcludedTypes());
      types.addAll(bcpInfo.getReplicateOnceTypes());
      List<TableFile> filesToBeRemoved = bcpInfo.allTableFiles(types);

      bcpFiles.removeAll(filesToBeRemoved);
      return bcpFiles;
    }
    finally {
      // Closed whether reading succeeds or throws.
      bcpFilesReader.close();
    }
  }

  public Set<TableFile> getBcpFiles() {
    return _bcpFiles;
  }

  public boolean isReplicated(String tableNameWithPrefix) {
    return Iterables.any(Iterables.transform(_bcpFiles, TableFile.TO_TABLE_NAME), Predicates.equalTo(tableNameWithPrefix));
  }

  public boolean isStaging() {
    return _isStaging;
  }
}
