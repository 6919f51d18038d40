// Stand-in for the platform test framework's record of one break inside a test: its name, metadata and throwable.
package gw.test;

import java.util.List;

public class TestBreakInfo {
  private final String _name;
  private final List<? extends ITestMetadata> _metadata;
  private final Throwable _throwable;

  public TestBreakInfo(String name, List<? extends ITestMetadata> metadata, Throwable throwable) {
    _name = name;
    _metadata = metadata;
    _throwable = throwable;
  }

  public String getName() {
    return _name;
  }

  public List<? extends ITestMetadata> getMetadata() {
    return _metadata;
  }

  public Throwable getThrowable() {
    return _throwable;
  }
}
