/*
 * Defines predicates over TestMethodInfo that the countTests methods combine with AND. The
 * constants hold no state and can be shared; byRequirement builds a filter for one requirement id.
 */
package com.elnovio.testharness.tools.reports;

public class TestMethodCriteria {
  public interface ITestMethodCriteria {
    public boolean accept (TestMethodInfo method);
  }

  public static final ITestMethodCriteria COMPLETE = new ITestMethodCriteria() {
    public boolean accept(TestMethodInfo method) {
      return method.isComplete();
    }
  };

  /**
   * The complement of COMPLETE, so each method matches exactly one of the two; MANUAL and
   * AUTOMATED pair the same way.
   */
  public static final ITestMethodCriteria INCOMPLETE = new ITestMethodCriteria() {
    public boolean accept(TestMethodInfo method) {
      return !method.isComplete();
    }
  };

  public static final ITestMethodCriteria MANUAL = new ITestMethodCriteria() {
    public boolean accept(TestMethodInfo method) {
      return method.isManual();
    }
  };

  public static final ITestMethodCriteria AUTOMATED = new ITestMethodCriteria() {
    public boolean accept(TestMethodInfo method) {
      return !method.isManual();
    }
  };

  public static final ITestMethodCriteria REQUIRED = new ITestMethodCriteria() {
    public boolean accept(TestMethodInfo method) {
      return method.isRequiredForRelease();
    }
  };

  public static final ITestMethodCriteria IN_PROGRESS = new ITestMethodCriteria() {
    public boolean accept(TestMethodInfo method) {
      return method.isInProgress();
    }
  };

  /**
   * Each call returns a new filter instance.
   */
  public static ITestMethodCriteria byRequirement(int requirementId){ return new ByRequirementID(requirementId); }



  public static class ByRequirementID implements ITestMethodCriteria {

    private int _id;

    public ByRequirementID(int id) {
      _id = id;
    }

    /**
     * The null check comes first because == between an Integer and an int unboxes, which would
     * throw on null; after that, values are compared, not references.
     */
    public boolean accept(TestMethodInfo method) {
      return method.getRequirementID() != null &&
              method.getRequirementID() == _id;
    }
  }
}
