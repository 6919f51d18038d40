// Stand-in for the platform's finder of assignable queues: the stand-in server only keeps the one in use.
package com.elnovio.pl.domain.assignment.impl;

public class AssignableQueueFinderImpl {
  private static AssignableQueueFinderImpl _instance;

  public static void init() {
    _instance = new AssignableQueueFinderImpl();
  }

  public static AssignableQueueFinderImpl getInstance() {
    return _instance;
  }
}
