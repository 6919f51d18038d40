// Replacement for the platform's set of strings that ignores case.
package gw.util;

import java.util.TreeSet;

public class CaseInsensitiveSet extends TreeSet<String> {
  public CaseInsensitiveSet() {
    super(String.CASE_INSENSITIVE_ORDER);
  }
}
