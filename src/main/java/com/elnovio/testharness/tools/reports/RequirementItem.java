/*
 * Holds one requirement line, its id, description and comment, with the test methods linked to it,
 * and counts the linked tests that pass a set of criteria.
 */
package com.elnovio.testharness.tools.reports;

import java.util.ArrayList;
import java.util.List;

public class RequirementItem {
  private String _id;
  private String _description;
  private String _comment;
  private List<TestMethodInfo> _associatedMethods = new ArrayList<TestMethodInfo>();

  public RequirementItem(String id, String description, String comment) {
    _id = id;
    _description = description;
    _comment = comment;
  }

  public String getId() {
    return _id;
  }

  public String getDescription() {
    return _description;
  }

  public String getComment() {
    return _comment;
  }

  public void addAssociatedMethod(TestMethodInfo testMethod) {
    _associatedMethods.add(testMethod);
  }

  public List<TestMethodInfo> getAssociatedMethods() {
    return _associatedMethods;
  }

  /**
   * A test counts only if it passes every criterion, and checking stops at the first rejection.
   * With no criteria every linked method counts, so three linked methods give 3.
   */
  public int countTests(TestMethodCriteria.ITestMethodCriteria... criteria) {
    int count = 0;
    for(TestMethodInfo method : _associatedMethods) {
      boolean match = true;
      for(TestMethodCriteria.ITestMethodCriteria singleCriteria : criteria) {
        if(!singleCriteria.accept(method)) {
          match = false;
          break;
        }
      }
      if(match) {
        count++;
      }
    }
    return count;
  }
}
