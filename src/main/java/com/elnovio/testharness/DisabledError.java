/*
 * Reports a disabled test as a JUnit assertion failure that keeps the assignee and reason, which
 * also form its message.
 */
package com.elnovio.testharness;

import junit.framework.AssertionFailedError;

/**
 * A test failure raised by a disabled test.
 */
public class DisabledError extends AssertionFailedError {
  private String _assignee;
  private String _reason;

  public DisabledError( String username, String reason ) {
    // String concatenation prints null arguments as "null".
    super( "This test is disabled and is assigned to " + username + ": " + reason );
    _assignee = username;
    _reason = reason;
  }

  public String getAssignee() {
    return _assignee;
  }

  public String getReason() {
    return _reason;
  }
}
