/*
 * Holds coverage totals for one source file plus the per-class entries read from the same report
 * page, which addClass appends in page order.
 */
package com.elnovio.testharness.multiapp.coverage;

import java.net.URL;
import java.util.ArrayList;

public class FileLevelCoverageInfo extends CoverageBase {

  private final String _fileName;
  private final String _packageName;
  private final JavaClassPath _javaClassPath;
  private final ArrayList<ClassLevelCoverageInfo> _classCoverageInfos = new ArrayList<ClassLevelCoverageInfo>();

  public FileLevelCoverageInfo(String fileName, String packageName, JavaClassPath javaClassPath, URL sourceUrl) {
    super(sourceUrl);
    _fileName = fileName;
    _packageName = packageName;
    _javaClassPath = javaClassPath;
  }

  /**
   * Nothing checks for an existing entry with the same class name.
   */
  public void addClass(ClassLevelCoverageInfo classToAddCoverageInfo) {
    _classCoverageInfos.add(classToAddCoverageInfo);
  }

  public String getFileName() {
    return _fileName;
  }

  public String getPackageName() {
    return _packageName;
  }

  /**
   * Returns the internal list itself, so additions by a caller change this object.
   */
  public ArrayList<ClassLevelCoverageInfo> getClassCoverageInfos() {
    return _classCoverageInfos;
  }

  public JavaClassPath getJavaClassPath() {
    return _javaClassPath;
  }
}
