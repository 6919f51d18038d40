/*
 * Describes named test metadata with string attributes and a skip flag.
 */
package gw.test;

import java.util.Map;

public interface ITestMetadata {
  public String getName();
  public Map<String, String> getAttributes();
  public boolean shouldNotRunTest();
}
