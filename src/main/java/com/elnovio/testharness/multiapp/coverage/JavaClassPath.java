/*
 * Keeps one shared JavaClassPath per path string in a static map, so every lookup of the same name
 * returns the same object. Each instance also holds a mutable score and a merge counter that
 * callers update. Equality and hashing depend only on the path string.
 */
package com.elnovio.testharness.multiapp.coverage;

import java.util.HashMap;

public class JavaClassPath {
  private static HashMap<String, JavaClassPath> _nameToClassPath = new HashMap<String, JavaClassPath>();

  private final String _fullPath;
  private int _score;
  private int _mergeCount;

  /**
   * Creates and registers an instance the first time a name is seen. Later calls with that name
   * return the same object, so score and merge count changes are visible to every holder.
   */
  public static JavaClassPath getInstanceForName(String pathName) {
    JavaClassPath existing = _nameToClassPath.get(pathName);

    if (existing == null) {
      existing = new JavaClassPath(pathName);
      _nameToClassPath.put(pathName, existing);
    }

    return existing;
  }

  private JavaClassPath(String packageName) {
    _fullPath = packageName;
  }

  @Override
  public String toString() {
    return getFullPath();
  }


  public String getFullPath() {
    return _fullPath;
  }

  public void incrementMergeCount() {
    _mergeCount = _mergeCount + 1;
  }

  public int getMergeCount() {
    return _mergeCount;
  }

  public int getScore() {
    return _score;
  }

  public void setScore(int score) {
    _score = score;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    JavaClassPath that = (JavaClassPath) o;

    return _fullPath.equals(that._fullPath);
  }

  @Override
  public int hashCode() {
    return _fullPath.hashCode();
  }
}
