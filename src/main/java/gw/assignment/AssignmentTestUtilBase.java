package gw.assignment;

import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.locale.UserMessage;

import entity.Assignable;
import entity.Group;

import gw.api.assignment.UserRoleOwner;

import typekey.AssignmentStatus;

/**
 * Additional utility functions for testing assignment related API's.
 */
public class AssignmentTestUtilBase {
  /**
   * Clears any assignment made to an assignable entity
   * @param assignable assignable entity to clear
   */
  public static void clearAssignment(Assignable assignable) {
    // The cast picks the Group overload of assign, which would otherwise be ambiguous with a null
    // argument.
    assignable.assign((Group) null, null);
    // Status is set after assign so the entity ends up explicitly unassigned.
    InternalMethods.asAssignableInternal(assignable).setAssignmentStatus(AssignmentStatus.TC_UNASSIGNED.get());
  }

  public static UserMessage[] validateAssignments(UserRoleOwner owner) {
    return InternalMethods.asUserRoleOwnerInternal(owner).validateAssignments();
  }
}
