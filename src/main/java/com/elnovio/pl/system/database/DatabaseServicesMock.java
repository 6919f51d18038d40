/*
 * A stub DatabaseServices that init() installs into the DatabaseDependencies singleton. Its
 * safe-order handler does no ordering, and requesting the graph-to-top-level lookup throws
 * UnsupportedOperationException.
 */
package com.elnovio.pl.system.database;

import com.elnovio.pl.system.integration.messaging.events.GraphToTopLevelObjects;

import java.util.List;

/**
 * Minimal DatabaseServices stub, installed through {@link #init()}.
 */
public class DatabaseServicesMock implements DatabaseServices {

  public static void init() {
    DatabaseDependencies.setDatabaseServices(new DatabaseServicesMock());
  }

  /**
   * Private so that callers go through init() and the DatabaseDependencies singleton.
   */
  private DatabaseServicesMock() {

  }

  private SafeOrderHandler _safeOrderHandler = new MockSafeOrderHandler();

  public SafeOrderHandler getSafeOrderHandler() {
    return _safeOrderHandler;
  }

  public GraphToTopLevelObjects getGraphToTopLevelObjects() {
    throw new UnsupportedOperationException("unsupported getGraphToTopLevelObjects in DatabaseServicesMock");
  }

  /**
   * It returns the input as a single sub-list with no reordering. For example, beans [a, b, c]
   * give an array holding one element, that same list.
   */
  private class MockSafeOrderHandler implements SafeOrderHandler {
    public List[] buildSafelyOrderedSparseSubListsOfBeans(List beans) {
      return new List[]{beans};
    }
  }
}
