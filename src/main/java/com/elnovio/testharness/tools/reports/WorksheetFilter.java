/*
 * Predicate over the fqn string; true means the name is accepted.
 */
package com.elnovio.testharness.tools.reports;

public interface WorksheetFilter {

  public boolean accept(String fqn);

}
