// Stand-in for the platform's helpers of its test framework.
package gw.test;

import gw.api.test.TestClass;
import gw.lang.reflect.IType;
import gw.lang.reflect.java.IJavaType;

public class TestClassUtil {
  /** An instance of the test class type, made with its no-argument constructor. */
  public static TestClass createTestClass(IType type) {
    try {
      return (TestClass) ((IJavaType) type).getBackingClass().getConstructor().newInstance();
    } catch (ReflectiveOperationException e) {
      throw new RuntimeException("Could not create " + type.getName(), e);
    }
  }

  /** Decides whether two values count as equal in an assertion. */
  public interface EqualityTester {
    boolean equals(Object expected, Object actual);
  }
}
