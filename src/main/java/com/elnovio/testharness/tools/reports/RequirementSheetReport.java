/*
 * Holds one requirements sheet as its only private field, with no methods.
 */
package com.elnovio.testharness.tools.reports;

public class RequirementSheetReport {
  private RequirementsSheet _requirements;
}
