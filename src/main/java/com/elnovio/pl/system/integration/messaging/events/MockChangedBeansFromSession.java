/*
 * Builds a ChangedBeans from the current session's bundle, passing its inserted, updated and
 * removed beans as they are at construction.
 */
package com.elnovio.pl.system.integration.messaging.events;

import com.elnovio.pl.system.bundle.ChangedBeans;
import com.elnovio.pl.system.dependency.ServerDependencies;

import gw.pl.persistence.core.Bundle;

public class MockChangedBeansFromSession extends ChangedBeans {

  public MockChangedBeansFromSession() {
    super(getSessionBundle().getInsertedBeans(),
            getSessionBundle().getUpdatedBeans(),
            getSessionBundle().getRemovedBeans());
  }

  /**
   * Static because arguments to a super call cannot use instance methods.
   */
  private static Bundle getSessionBundle() {
    return ServerDependencies.getTransactionManager().getSession().getBundle();
  }
}
