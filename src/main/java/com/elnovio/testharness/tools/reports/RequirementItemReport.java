/*
 * Holds one requirement item as its only private field, with no methods.
 */
package com.elnovio.testharness.tools.reports;

public class RequirementItemReport {
  private RequirementItem _item;
}
