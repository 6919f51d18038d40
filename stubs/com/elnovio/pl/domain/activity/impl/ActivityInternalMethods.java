// Stand-in for the platform's internal constants of activities.
package com.elnovio.pl.domain.activity.impl;

public class ActivityInternalMethods {
  /** The assignment type of activities, under which their round-robin states are kept. */
  public static final String ASSIGNMENT_TYPE = "Activity";
}
