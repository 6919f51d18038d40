// Stand-in for the platform test framework's exception that carries several breaks of one test.
package gw.test;

import java.util.List;

public class MultiBreakException extends RuntimeException {
  private final List<TestBreakInfo> _testBreakInfoList;

  public MultiBreakException(List<TestBreakInfo> testBreakInfoList) {
    super(testBreakInfoList.size() + " breaks");
    _testBreakInfoList = testBreakInfoList;
  }

  public List<TestBreakInfo> getTestBreakInfoList() {
    return _testBreakInfoList;
  }
}
