/*
 * Collects, per JavaClassPath, the changelists that touched a file and the file's parsed coverage,
 * in two separate maps, so a path may have either, both or neither. Callers fill it with
 * addChangelist and setCoverageInfo, then take the union of keys and look up each side, getting
 * null from getChangeLists or getCoverageInfos when that side has no entry.
 */
package com.elnovio.testharness.multiapp.coverage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;

public class CoverageDataMap {

  private HashMap<JavaClassPath, ArrayList<PerforceChangelist>> _fileToChanges = new HashMap<JavaClassPath, ArrayList<PerforceChangelist>>();
  private HashMap<JavaClassPath, FileLevelCoverageInfo> _fileToCoverageInfo = new HashMap<JavaClassPath, FileLevelCoverageInfo>();

  /**
   * Creates the list on first use; duplicates are kept and each call appends one entry.
   */
  public void addChangelist(JavaClassPath file, PerforceChangelist change) {
    if (_fileToChanges.get(file) == null) {
      _fileToChanges.put(file, new ArrayList<PerforceChangelist>());
    }
    _fileToChanges.get(file).add(change);
  }

  public FileLevelCoverageInfo setCoverageInfo(JavaClassPath file, FileLevelCoverageInfo coverageInfo) {
    FileLevelCoverageInfo oldCoverageInfo = _fileToCoverageInfo.put(file, coverageInfo);
    return oldCoverageInfo;
  }

  /**
   * Builds a fresh set on each call, so a path present in both maps appears once, by JavaClassPath
   * equality.
   */
  public Collection<JavaClassPath> getClassPaths() {
    HashSet<JavaClassPath> paths = new HashSet<JavaClassPath>();
    paths.addAll(_fileToChanges.keySet());
    paths.addAll(_fileToCoverageInfo.keySet());
    return paths;
  }

  public ArrayList<PerforceChangelist> getChangeLists(JavaClassPath javaClassPath) {
    return _fileToChanges.get(javaClassPath);
  }


  public int getJiraCount(JavaClassPath javaClassPath) {
    ArrayList<PerforceChangelist> changes = _fileToChanges.get(javaClassPath);
    if (changes == null) {
      return 0;
    }
    int result = 0;
    for (PerforceChangelist change : changes) {
      if (change.isJira()) {
        result++;
      }
    }
    return result;
  }

  public FileLevelCoverageInfo getCoverageInfos(JavaClassPath javaClassPath) {
    return _fileToCoverageInfo.get(javaClassPath);
  }
}
