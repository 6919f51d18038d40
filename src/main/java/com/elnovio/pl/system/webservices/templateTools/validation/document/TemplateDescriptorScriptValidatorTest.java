/*
 * Checks that validateTemplateDescriptorScript chains its two inner validators, which are replaced
 * with mocks. The context object validator runs on the initial symbol set and returns a result
 * holding an updated symbol set and a set of context object names. Those two values must then be
 * passed on to the form fields validator. The final buffer is expected to join both validators'
 * output lines in that order.
 */
package com.elnovio.pl.system.webservices.templateTools.validation.document;

import com.elnovio.pl.system.expression.ISymbolSet;

import gw.pl.util.ResultsBuffer;
import gw.plugin.document.IDocumentTemplateDescriptor;

import java.util.Set;

import org.apache.commons.lang.RandomStringUtils;
import org.junit.Before;
import org.junit.Test;
import org.mockito.Mock;
import org.mockito.MockitoAnnotations;

import static com.elnovio.pl.system.webservices.templateTools.TemplateTestUtils.assertOperationCompleteResultBuffer;
import static com.elnovio.pl.system.webservices.templateTools.TemplateTestUtils.createSingleLineBuffer;
import static org.mockito.Mockito.same;
import static org.mockito.Mockito.when;

/**
 * Validation tests for the TemplateDescriptorScriptValidator class
 */
public class TemplateDescriptorScriptValidatorTest {

  @Mock
  private ContextObjectValidator contextObjectValidator;

  @Mock
  private FormFieldsValidator formFieldsValidator;

  @Mock
  private IDocumentTemplateDescriptor templateDescriptor;

  /**
   * Mocked only for its identity: the same() matcher later checks that this exact instance is
   * forwarded.
   */
  @Mock
  private Set<String> ctxObs;

  @Mock
  private ISymbolSet initialSymbolSet;

  /**
   * The symbol set produced by context object validation. The form field step must receive this
   * one rather than the initial set.
   */
  @Mock
  private ISymbolSet updateSymbolSet;

  private TemplateDescriptorScriptValidator validator;

  @Before
  public void beforeMethod() {
    MockitoAnnotations.initMocks(this);

    //create the TemplateDescriptorScriptValidator object with mocked "inner" validators
    validator = new TemplateDescriptorScriptValidator();
    validator.contextObjectValidator = contextObjectValidator;
    validator.formFieldsValidator = formFieldsValidator;
  }

  @Test
  public void validateTemplateDescriptor() {
    //mock a result for context objects validation
    String ctxObjValidatorString = RandomStringUtils.randomAlphabetic(6);
    // The result wraps the updated symbol set and the context object names that the form field
    // step is expected to receive.
    ContextObjectValidator.ContextObjectValidationResult
        contextObjectValidationResult = new ContextObjectValidator.ContextObjectValidationResult(updateSymbolSet, ctxObs);
    contextObjectValidationResult.appendDescriptionLine(ctxObjValidatorString);
    // same() matches by identity. If the validator passed any other descriptor or symbol set, the
    // stub would not apply and the mock would return null.
    when(contextObjectValidator.validateContextObject(same(templateDescriptor), same(initialSymbolSet)))
        .thenReturn(contextObjectValidationResult);

    //mock a result for form field expressions validation
    String formFieldValidationString = RandomStringUtils.randomAlphabetic(6);
    // This stub applies only if all three arguments are the exact instances from the context
    // object step, which checks how data flows between the steps.
    when(formFieldsValidator.validateFormFields(same(templateDescriptor), same(ctxObs), same(updateSymbolSet)))
        .thenReturn(createSingleLineBuffer(formFieldValidationString));

    //assert that a result is a combination of "inner" validators' results
    ResultsBuffer resultsBuffer = validator.validateTemplateDescriptorScript(templateDescriptor, initialSymbolSet);
    // Expected output: the context object line first, then the form field line, separated by a
    // newline.
    assertOperationCompleteResultBuffer(ctxObjValidatorString + '\n' + formFieldValidationString, resultsBuffer);
  }

}
