/*
 * Collects the test methods of a reflected type: public methods with no parameters whose names
 * start with "test". Each one is wrapped in a TestMethodInfo that points back to this object. The
 * methods can then be counted under a set of criteria, grouped by requirement id, or linked
 * through the first RequirementsDocument annotation on the type.
 */
package com.elnovio.testharness.tools.reports;

import com.elnovio.commons.util.MapOfLists;

import gw.lang.reflect.IAnnotationInfo;
import gw.lang.reflect.IMethodInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.IGosuClass;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TestClassInfo {

  private List<TestMethodInfo> _methods;
  private IType _testClass;

  public TestClassInfo(IType testClass) {
    if (testClass instanceof IGosuClass)
      testClass.isValid();
    _testClass = testClass;
    _methods = extractTestMethods(testClass);
  }

  private List<TestMethodInfo> extractTestMethods(IType testClass) {
    List<TestMethodInfo> testMethods = new ArrayList<TestMethodInfo>();
    for (IMethodInfo method : testClass.getTypeInfo().getMethods()) {
      // testLogin() is included; testLogin(int) and a public checkTest() are not.
      if (method.getName().startsWith("test") && method.isPublic() && method.getParameters().length == 0)  {
        testMethods.add(new TestMethodInfo(this, method));
      }
    }
    return testMethods;
  }

  public List<? extends TestMethodInfo> getMethods() {
    return _methods;
  }

  /**
   * A method counts only if every criterion accepts it, and checking stops at the first rejection.
   * With no criteria, every method counts.
   */
  public int countTests(TestMethodCriteria.ITestMethodCriteria... criteria) {
    int count = 0;
    for (TestMethodInfo method : _methods) {
      boolean match = true;
      for (TestMethodCriteria.ITestMethodCriteria singleCriteria : criteria) {
        if (!singleCriteria.accept(method)) {
          match = false;
          break;
        }
      }
      if (match)
        count++;
    }
    return count;
  }

  /**
   * Methods without a requirement id are left out; each id maps to its methods in declaration-list
   * order.
   */
  public Map<Integer, List<TestMethodInfo>> mapMethodsByRequirement() {
    MapOfLists<Integer, TestMethodInfo> map = new MapOfLists<Integer, TestMethodInfo>();
    for (TestMethodInfo testMethod : _methods) {
      Integer requirement = testMethod.getRequirementID();
      if (requirement != null)
        map.add(requirement, testMethod);
    }
    return map.getBackingMap();
  }

  /**
   * Uses only the first annotation of that type; returns null when there is none.
   * getRequirementsWorksheet reads the same annotation.
   */
  public String getRequirementsDocument() {
    List<? extends IAnnotationInfo> annotations = _testClass.getTypeInfo().getAnnotationsOfType(TypeSystem.get(com.elnovio.testharness.RequirementsDocument.class));
    if (annotations.isEmpty()) return null;
    return ((com.elnovio.testharness.RequirementsDocument) annotations.get(0).getInstance()).document();
  }

  public String getRequirementsWorksheet() {
    List<? extends IAnnotationInfo> annotations = _testClass.getTypeInfo().getAnnotationsOfType(TypeSystem.get(com.elnovio.testharness.RequirementsDocument.class));
    if (annotations.isEmpty()) return null;
    return ((com.elnovio.testharness.RequirementsDocument) annotations.get(0).getInstance()).worksheet();
  }

}
