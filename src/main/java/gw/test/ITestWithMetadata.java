/*
 * Lets a test report its metadata entries as ITestMetadata objects.
 */
package gw.test;

import java.util.List;

@SuppressWarnings({"UnusedDeclaration"})
public interface ITestWithMetadata {
  public List<? extends ITestMetadata> getMetadata();
}
