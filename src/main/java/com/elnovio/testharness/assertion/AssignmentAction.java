package com.elnovio.testharness.assertion;

import entity.Assignable;

/**
 * An action that assigns an assignable to a user
 */
public interface AssignmentAction {

  /**
   * Assign the given Assignable to a user
   * @param assignable  the assignable that will be assigned to a user
   * @return true if assign succeeded
   */
  boolean assign(Assignable assignable);
}
