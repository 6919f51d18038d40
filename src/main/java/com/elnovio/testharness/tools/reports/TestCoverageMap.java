/*
 * Joins test methods to requirement line items. Requirements documents are stored by title and
 * test classes in insertion order. associateTestsAndRequirements then walks every test method and,
 * when the method names a document, worksheet and requirement id, attaches it to the matching line
 * item. A failed lookup prints a warning and skips that method, so documents must be added before
 * associating.
 */
package com.elnovio.testharness.tools.reports;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TestCoverageMap {

  private Map<String, RequirementsDocument> _requirementsDocs = new HashMap<String, RequirementsDocument>();
  private List<TestClassInfo> _testClasses = new ArrayList<TestClassInfo>();

  public void addRequirementsDocument (RequirementsDocument doc) {
    // Keyed by title, so a second document with the same title replaces the first.
    _requirementsDocs.put(doc.getTitle(), doc);
  }

  public void addTestClass(TestClassInfo testClass) {
    _testClasses.add(testClass);
  }

  /**
   * Each call attaches every matching method again, so run it once, after all documents and
   * classes are added.
   */
  public void associateTestsAndRequirements () {
    for (TestClassInfo testClass : _testClasses) {
      mapTestClass(testClass);
    }
  }

  public Iterable<RequirementsDocument> getRequirements () {
    return _requirementsDocs.values();
  }

  public Iterable<TestClassInfo> getTestClasses () {
    return _testClasses;
  }

  private void mapTestClass (TestClassInfo testClass) {
    for (TestMethodInfo methodInfo : testClass.getMethods()) {
      String document = methodInfo.getRequirementsDocument();
      String worksheet = methodInfo.getRequirementsWorksheet();
      Integer requirementID = methodInfo.getRequirementID();
      // A method missing any of the three values is skipped without a warning.
      if (document != null &&
              worksheet != null &&
              requirementID != null) {
        RequirementsDocument requirementsDocument = _requirementsDocs.get(document);
        if (requirementsDocument == null) {
          System.out.println("WARNING: No requirements document named " + document + " found");
          continue;
        }
        RequirementsSheet requirementsSheet = requirementsDocument.getSheet(worksheet);
        if (requirementsSheet == null) {
          System.out.println("WARNING: No worksheet " + worksheet + " found on spreadsheet " + document);
          continue;
        }
        // The Integer is unboxed and matched as a string, so requirement 12 finds the item whose
        // id is "12".
        RequirementItem lineItem = requirementsSheet.getItemByIndex(requirementID);
        if (lineItem == null) {
          System.out.println("WARNING: No requirement id " + requirementID + " found on " + document + " - " + worksheet);
          continue;
        }
        lineItem.addAssociatedMethod(methodInfo);
      }
    }
  }

}
