/*
 * Wraps one test method's reflection data together with its owning TestClassInfo and answers
 * report questions about it by reading the method's annotations. Completeness combines two checks:
 * the InProgress annotation and whether a Gosu method body has any statements. The requirement
 * document and worksheet come from the method's own RequirementsDocument annotation when present,
 * otherwise from the test class. The requirement ID comes from the Requirement annotation.
 */
package com.elnovio.testharness.tools.reports;

import gw.lang.parser.statements.IFunctionStatement;
import gw.lang.parser.statements.IStatementList;
import gw.lang.reflect.IAnnotationInfo;
import gw.lang.reflect.IMethodInfo;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.IGosuClass;
import gw.lang.reflect.gs.IGosuMethodInfo;
import gw.pl.util.StaticInt;
import gw.testharness.InProgress;
import gw.testharness.ManualTest;
import gw.testharness.RequiredForRelease;
import gw.testharness.Requirement;

import java.util.List;

public class TestMethodInfo {

  private IMethodInfo _method;
  private TestClassInfo _testClass;
  private RequirementItem _requirementItem;

  public TestMethodInfo(TestClassInfo testClass, IMethodInfo method) {
    _testClass = testClass;
    _method = method;
  }

  public boolean isComplete() {
    // Only InProgress can make a non-Gosu method incomplete, because isEmpty never reports such a
    // method as empty.
    return !isInProgress() && !isEmpty();
  }

  public boolean isInProgress() {
    return _method.hasAnnotation(TypeSystem.get(InProgress.class));
  }

  public boolean isEmpty() {
    if (_method instanceof IGosuMethodInfo) {
      IGosuMethodInfo gosuMethod = (IGosuMethodInfo) _method;
      IGosuClass gosuClass = (IGosuClass) gosuMethod.getOwnersType();
      // a Gosu method counts as empty when its body has no statements
      IFunctionStatement functionStatement = gosuClass.getFunctionStatement(_method);
      // Looks for a statement list directly under the function's parsed location; anything else
      // falls through to the final false.
      Object directValue = functionStatement.getLocation().getFirstChildWithParsedElementType(IStatementList.class);
      if (directValue instanceof IStatementList) {
        // A null statement array and a zero-length one both count as an empty body.
        return ((IStatementList) directValue).getStatements() == null ||
                ((IStatementList) directValue).getStatements().length == 0;
      }
    }
    // Non-Gosu methods, and Gosu methods with no statement-list child, are treated as having a
    // body.
    return false;
  }

  public boolean isManual() {
    return _method.hasAnnotation(TypeSystem.get(ManualTest.class));
  }

  public String getName() {
    return _method.getDisplayName();
  }

  public String getDescription() {
    return _method.getDescription();
  }

  public Integer getRequirementID() {
    List<IAnnotationInfo> annotations = _method.getAnnotationsOfType(TypeSystem.get(Requirement.class));
    // No Requirement annotation gives null rather than a number.
    if (annotations.isEmpty()) {
      return null;
    }
    // Only the first Requirement annotation is read; its value is passed through StaticInt.get.
    return StaticInt.get(((Requirement) annotations.get(0).getInstance()).value());
  }

  public boolean isRequiredForRelease() {
    return _method.hasAnnotation(TypeSystem.get(RequiredForRelease.class));
  }

  public String getRequirementsDocument() {
    List<IAnnotationInfo> annotations = _method.getAnnotationsOfType(TypeSystem.get(com.elnovio.testharness.RequirementsDocument.class));
    if (annotations.isEmpty()) {
      // A method-level RequirementsDocument annotation overrides the class; without one, the test
      // class answers.
      return _testClass.getRequirementsDocument();
    }
    return ((com.elnovio.testharness.RequirementsDocument) annotations.get(0).getInstance()).document();
  }

  public String getRequirementsWorksheet() {
    List<IAnnotationInfo> annotations = _method.getAnnotationsOfType(TypeSystem.get(com.elnovio.testharness.RequirementsDocument.class));
    if (annotations.isEmpty()) {
      return _testClass.getRequirementsWorksheet();
    }
    // The worksheet comes from the same RequirementsDocument annotation as the document, with the
    // same fallback to the class.
    return ((com.elnovio.testharness.RequirementsDocument) annotations.get(0).getInstance()).worksheet();
  }
  
  public void setRequirementItem(RequirementItem requirementItem) {
    _requirementItem = requirementItem;
  }
}
