/*
 * Holds coverage counts for one class row of a report page, along with that page's URL.
 */
package com.elnovio.testharness.multiapp.coverage;

import java.net.URL;

public class ClassLevelCoverageInfo extends CoverageBase {

  private String _className;

  public ClassLevelCoverageInfo(String className, URL _sourceUrl) {
    super(_sourceUrl);
    _className = className;
  }

  public String getClassName() {
    return _className;
  }
}
