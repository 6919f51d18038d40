/*
 * Exercises FormFieldsValidator.validateFormFields against a mocked template descriptor, symbol
 * set and expression factory. beforeMethod puts the factory mock into the validator's field, maps
 * each of two random context object names to its own mock expression, and seeds the unused set
 * with only the first name. Each test then stubs the form field names and their value expressions,
 * runs the validator, and checks whether the ResultsBuffer reports completion, failure or
 * warnings. Every expected message line is indented by two spaces. Both type-resolution tests go
 * through the shared typeResolutionThrowsException helper.
 */
package com.elnovio.pl.system.webservices.templateTools.validation.document;

import com.elnovio.pl.system.expression.GosuExpression;
import com.elnovio.pl.system.expression.ISymbolSet;
import com.elnovio.pl.system.expression.SymbolSet;

import gw.pl.util.ResultsBuffer;
import gw.plugin.document.IDocumentTemplateDescriptor;

import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.commons.lang.RandomStringUtils;
import org.junit.Before;
import org.junit.Test;
import org.mockito.Mock;
import org.mockito.Mockito;
import org.mockito.MockitoAnnotations;

import static com.elnovio.pl.system.webservices.templateTools.TemplateTestUtils.assertOperationCompleteResultBuffer;
import static com.elnovio.pl.system.webservices.templateTools.TemplateTestUtils.assertOperationFailedResultBuffer;
import static com.elnovio.pl.system.webservices.templateTools.TemplateTestUtils.assertOperationWithWarningsResultBuffer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

/**
 * Validation tests for the FormFieldsValidator class
 */
public class FormFieldsValidatorTest {

  /**
   * Rebuilt in beforeMethod before every test, so no state carries over between tests.
   */
  private FormFieldsValidator formFieldsValidator;

  @Mock
  private IDocumentTemplateDescriptor templateDescriptor;

  @Mock
  private ISymbolSet symbols;

  @Mock
  private GosuExpressionFactory gosuExpressionFactory;

  @Mock
  private GosuExpression gosuExpression1;

  @Mock
  private GosuExpression gosuExpression2;

  /**
   * Set of context object names handed to the validator as not yet used. Its insertion order fixes
   * the order of the expected unused warnings in multipleUnusedObjectsLeft.
   */
  private Set<String> unusedCtxObjs;
  /**
   * Random six-letter names that serve both as context object names and as the value expressions
   * of form fields, so a field whose value is a name counts as using that object.
   */
  private String unusedCtxObj1;
  private String unusedCtxObj2;

  @Before
  public void beforeMethod() {
    // This must run before the factory field is assigned below, or the annotated fields would
    // still be null.
    MockitoAnnotations.initMocks(this);
    formFieldsValidator = new FormFieldsValidator();

    //mock GosuExpressionFactory, the use of new keyword for creating an instance
    //of GosuExpression doesn't allow to mock GosuExpression instances
    formFieldsValidator.gosuExpressionFactory = gosuExpressionFactory;

    unusedCtxObj1 = RandomStringUtils.randomAlphabetic(6);
    unusedCtxObj2 = RandomStringUtils.randomAlphabetic(6);

    // Each name gets a distinct mock expression. Any other string passed to the factory mock
    // returns null, which is why fieldWithListValue stubs its own dotted expression.
    when(gosuExpressionFactory.createGosuExpression(unusedCtxObj1)).thenReturn(gosuExpression1);
    when(gosuExpressionFactory.createGosuExpression(unusedCtxObj2)).thenReturn(gosuExpression2);

    //form field's expression tracking requires an initial non-empty set of context objects
    unusedCtxObjs = new LinkedHashSet<String>();
    // Only the first name is added, so the second name is referenced by some tests without ever
    // being in the unused set.
    unusedCtxObjs.add(unusedCtxObj1);
  }

  @Test
  public void formWithSingleField() {
    String fieldName = RandomStringUtils.randomAlphabetic(6);
    // The field's value is exactly the unused name, so completion without a warning shows that the
    // field consumed that object.
    when(templateDescriptor.getFormFieldNames()).thenReturn(new String[]{fieldName});
    when(templateDescriptor.getFormFieldValueExpression(fieldName)).thenReturn(unusedCtxObj1);

    ResultsBuffer result = formFieldsValidator.validateFormFields(templateDescriptor, unusedCtxObjs, symbols);
    assertOperationCompleteResultBuffer(FormFieldsValidator.VALIDATING_EXPRESSIONS_STRING.get(), result);
  }

  @Test
  public void formWithTwoFields() {
    String fieldName1 = RandomStringUtils.randomAlphabetic(6);
    String fieldName2 = RandomStringUtils.randomAlphabetic(6);
    when(templateDescriptor.getFormFieldNames()).thenReturn(new String[]{fieldName1, fieldName2});
    when(templateDescriptor.getFormFieldValueExpression(fieldName1)).thenReturn(unusedCtxObj1);
    // The second field references a name that was never in the unused set, and the result is still
    // expected to be complete.
    when(templateDescriptor.getFormFieldValueExpression(fieldName2)).thenReturn(unusedCtxObj2);

    ResultsBuffer result = formFieldsValidator.validateFormFields(templateDescriptor, unusedCtxObjs, symbols);
    assertOperationCompleteResultBuffer(FormFieldsValidator.VALIDATING_EXPRESSIONS_STRING.get(), result);
  }

  @Test
  public void formWithDuplicateField() {
    String fieldName = RandomStringUtils.randomAlphabetic(6);
    // The same field name is listed twice, and the expected outcome is a failure line made of the
    // duplicate text followed by the name.
    when(templateDescriptor.getFormFieldNames()).thenReturn(new String[]{fieldName, fieldName});
    when(templateDescriptor.getFormFieldValueExpression(fieldName)).thenReturn(unusedCtxObj1);

    ResultsBuffer result = formFieldsValidator.validateFormFields(templateDescriptor, unusedCtxObjs, symbols);
    assertOperationFailedResultBuffer(FormFieldsValidator.VALIDATING_EXPRESSIONS_STRING.get(), "  "
        + FormFieldsValidator.FORM_FIELD_DUPLICATE_STRING.get() + fieldName, result);
  }

  @Test
  public void fieldWithNoDefinedValue() {
    String fieldName1 = RandomStringUtils.randomAlphabetic(6);
    String fieldName2 = RandomStringUtils.randomAlphabetic(6);

    //context objects will be passed by value mean it remains not modified if its copy is modified
    unusedCtxObjs.clear();
    // The cleared set leaves no unused-object warnings, so the only expected warning is the one
    // for the blank field.
    when(templateDescriptor.getFormFieldNames()).thenReturn(new String[]{fieldName1, fieldName2});
    // A value of a single space counts as having no value and gives a warning rather than a
    // failure.
    when(templateDescriptor.getFormFieldValueExpression(fieldName1)).thenReturn(" ");
    when(templateDescriptor.getFormFieldValueExpression(fieldName2)).thenReturn(unusedCtxObj2);

    ResultsBuffer result = formFieldsValidator.validateFormFields(templateDescriptor, unusedCtxObjs, symbols);
    assertOperationWithWarningsResultBuffer(FormFieldsValidator.VALIDATING_EXPRESSIONS_STRING.get(), "  "
        + FormFieldsValidator.FIELD_HAS_NO_VALUE_STRING.get() + fieldName1, result);
  }

  @Test
  public void fieldWithListValue() {
    String fieldName = RandomStringUtils.randomAlphabetic(6);
    when(templateDescriptor.getFormFieldNames()).thenReturn(new String[]{fieldName});

    // The value is a member access on the first name, for example "abcdef.ghijkl". Completion is
    // still expected, so a dotted path starting with a context object also marks that object as
    // used.
    String fieldValue = unusedCtxObj1 + "." + RandomStringUtils.randomAlphabetic(6);
    when(templateDescriptor.getFormFieldValueExpression(fieldName)).thenReturn(fieldValue);
    // Stubbed separately because the factory mock only knows the two bare names.
    when(gosuExpressionFactory.createGosuExpression(fieldValue)).thenReturn(gosuExpression1);

    ResultsBuffer result = formFieldsValidator.validateFormFields(templateDescriptor, unusedCtxObjs, symbols);
    assertOperationCompleteResultBuffer(FormFieldsValidator.VALIDATING_EXPRESSIONS_STRING.get(), result);
  }

  @Test
  public void typeResolutionThrowsExceptionWithoutCause() {
    String errorMessage = RandomStringUtils.randomAlphabetic(6);
    // A plain exception whose message is the expected error detail.
    typeResolutionThrowsException(new RuntimeException(errorMessage), errorMessage);
  }

  @Test
  public void typeResolutionThrowsExceptionWithCause() {
    String errorMessage = RandomStringUtils.randomAlphabetic(6);
    // The outer exception's own getMessage would be the inner exception's toString, including its
    // class name. Expecting the bare inner message means the validator takes the message from the
    // cause when one is present.
    typeResolutionThrowsException(new RuntimeException(new RuntimeException(errorMessage)), errorMessage);
  }

  @Test
  public void oneUnusedObjectsLeft() {
    // No form fields at all, so the seeded name stays unused and yields one warning.
    when(templateDescriptor.getFormFieldNames()).thenReturn(new String[]{});

    ResultsBuffer result = formFieldsValidator.validateFormFields(templateDescriptor, unusedCtxObjs, symbols);
    assertOperationWithWarningsResultBuffer(FormFieldsValidator.VALIDATING_EXPRESSIONS_STRING.get(), "  "
        + FormFieldsValidator.FOUND_UNUSED_CTX_OBJ_STRING.get() + unusedCtxObj1, result);
  }

  @Test
  public void multipleUnusedObjectsLeft() {
    // With both names unused, the expected text is two warning lines joined by a newline, first
    // name first.
    unusedCtxObjs.add(unusedCtxObj2);
    when(templateDescriptor.getFormFieldNames()).thenReturn(new String[]{});

    ResultsBuffer result = formFieldsValidator.validateFormFields(templateDescriptor, unusedCtxObjs, symbols);
    assertOperationWithWarningsResultBuffer(FormFieldsValidator.VALIDATING_EXPRESSIONS_STRING.get(), "  "
        + FormFieldsValidator.FOUND_UNUSED_CTX_OBJ_STRING.get() + unusedCtxObj1 + '\n' +
        "  " + FormFieldsValidator.FOUND_UNUSED_CTX_OBJ_STRING.get() + unusedCtxObj2, result);
  }

  /**
   * Shared body of the two type-resolution tests: the single field's expression throws the given
   * exception when its type is resolved against the symbol table.
   */
  private void typeResolutionThrowsException(Exception exceptionToThrow, String expectedErrorMessage) {
    String fieldName = RandomStringUtils.randomAlphabetic(6);
    when(templateDescriptor.getFormFieldNames()).thenReturn(new String[]{fieldName});
    when(templateDescriptor.getFormFieldValueExpression(fieldName)).thenReturn(unusedCtxObj1);

    // The table is returned from getSymbols, which is the lookup this validator is expected to
    // make.
    SymbolSet.SymbolSetSymbolTable symbolTable = mock(SymbolSet.SymbolSetSymbolTable.class);
    when(symbols.getSymbols()).thenReturn(symbolTable);
    // The eq matcher makes the throw depend on receiving this exact table.
    when(gosuExpression1.getType(Mockito.eq(symbolTable))).thenThrow(exceptionToThrow);

    ResultsBuffer result = formFieldsValidator.validateFormFields(templateDescriptor, unusedCtxObjs, symbols);
    // Failure text layout: field name, then the raw value expression, then the error details.
    assertOperationFailedResultBuffer(FormFieldsValidator.VALIDATING_EXPRESSIONS_STRING.get(), "  "
        + "Validation failed for a form field: " + fieldName + ", value: " + unusedCtxObj1
        + "; Error details: " + expectedErrorMessage, result);
  }

}
