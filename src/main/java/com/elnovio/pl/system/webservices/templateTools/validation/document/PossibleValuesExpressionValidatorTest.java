/*
 * Exercises PossibleValuesExpressionValidator.validatePossibleValuesExpression. In these tests,
 * the descriptor yields a random possible-values expression for a random context object name. The
 * factory mock turns that expression into a mock expression, whose type resolves against the
 * symbol set's table. The injected ITypes mock then decides whether that type is acceptable. Each
 * test changes one link in this chain: which type check answers true, an empty expression, or a
 * throwing type resolution.
 */
package com.elnovio.pl.system.webservices.templateTools.validation.document;

import com.elnovio.pl.system.expression.GosuExpression;
import com.elnovio.pl.system.expression.ISymbolSet;

import gw.lang.parser.ISymbolTable;
import gw.lang.reflect.IType;
import gw.pl.util.ResultsBuffer;
import gw.plugin.document.IDocumentTemplateDescriptor;

import org.apache.commons.lang.RandomStringUtils;
import org.junit.Before;
import org.junit.Test;
import org.mockito.Mock;
import org.mockito.MockitoAnnotations;

import static com.elnovio.pl.system.webservices.templateTools.TemplateTestUtils.assertOperationCompleteEmptyResultBuffer;
import static com.elnovio.pl.system.webservices.templateTools.TemplateTestUtils.assertOperationFailed;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

/**
 * Validation tests for the PossibleValuesExpressionValidator class
 */
public class PossibleValuesExpressionValidatorTest {

  private PossibleValuesExpressionValidator validator;

  @Mock
  private IDocumentTemplateDescriptor templateDescriptor;

  @Mock
  private ISymbolSet symbolSet;

  @Mock
  private ISymbolTable symbolTable;

  @Mock
  private GosuExpressionFactory gosuExpressionFactory;

  @Mock
  private GosuExpression gosuExpression;

  /**
   * Unstubbed boolean methods on this mock return false, so any type counts as unsupported until a
   * test makes one check true.
   */
  @Mock
  private ITypes types;

  private String objectName;
  private String possibleValuesExpression;
  /**
   * A mock type whose only role is to be passed to the ITypes checks and to supply a name for the
   * error text.
   */
  private IType type;
  private String typeName;

  @Before
  public void beforeMethod()
      throws Exception {
    MockitoAnnotations.initMocks(this);

    //create the test for validation of possible values expressions
    validator = new PossibleValuesExpressionValidator();

    //inject mocked collaborators
    validator.types = types;
    validator.gosuExpressionFactory = gosuExpressionFactory;

    objectName = RandomStringUtils.randomAlphabetic(6);
    // A random expression, so the factory stub below matches only this string.
    possibleValuesExpression = RandomStringUtils.randomAlphabetic(6);
    when(templateDescriptor.getContextObjectPossibleValuesExpression(objectName)).thenReturn(possibleValuesExpression);
    when(gosuExpressionFactory.createGosuExpression(possibleValuesExpression)).thenReturn(gosuExpression);

    //return a type check result
    type = mock(IType.class);
    // The type comes back only when getType receives this exact table, which ties this stub to the
    // getSymbolTable stub at the end of setup.
    when(gosuExpression.getType(symbolTable)).thenReturn(type);

    //return a type name for rendering an error message
    typeName = RandomStringUtils.randomAlphabetic(6);
    when(type.getName()).thenReturn(typeName);

    //return a symbol table needed for a type resolution
    when(symbolSet.getSymbolTable()).thenReturn(symbolTable);
  }

  @Test
  public void validateUnsupportedType() {
    // None of the type checks is stubbed true, so the validator is expected to reject the type and
    // name it in the error.
    ResultsBuffer resultsBuffer = validator.validatePossibleValuesExpression(templateDescriptor, symbolSet, objectName);
    assertTrue(resultsBuffer.hasErrors());
    assertOperationFailed("Validation failed for a context object: " + objectName
        + ", possible values expression (" + possibleValuesExpression
        + ") must be a collection, map, or array, but was: " + typeName, resultsBuffer);
  }

  @Test
  public void validateCollectionType() {
    // A true answer from any one of the three checks is enough for an empty, completed buffer.
    when(types.isCollection(type)).thenReturn(true);
    ResultsBuffer resultsBuffer = validator.validatePossibleValuesExpression(templateDescriptor, symbolSet, objectName);
    assertOperationCompleteEmptyResultBuffer(resultsBuffer);
  }

  @Test
  public void validateMapType() {
    when(types.isMap(type)).thenReturn(true);
    ResultsBuffer resultsBuffer = validator.validatePossibleValuesExpression(templateDescriptor, symbolSet, objectName);
    assertOperationCompleteEmptyResultBuffer(resultsBuffer);
  }

  @Test
  public void validateArrayType() {
    when(types.isArray(type)).thenReturn(true);
    ResultsBuffer resultsBuffer = validator.validatePossibleValuesExpression(templateDescriptor, symbolSet, objectName);
    assertOperationCompleteEmptyResultBuffer(resultsBuffer);
  }

  @Test
  public void validateEmptyExpression() {
    // An empty expression is accepted and leaves the buffer empty.
    when(templateDescriptor.getContextObjectPossibleValuesExpression(objectName)).thenReturn("");
    ResultsBuffer resultsBuffer = validator.validatePossibleValuesExpression(templateDescriptor, symbolSet, objectName);
    assertOperationCompleteEmptyResultBuffer(resultsBuffer);
  }

  @Test
  public void validateException() {
    String exceptionMessage = RandomStringUtils.randomAlphabetic(6);
    // Overrides the setup stub, so type resolution fails and the exception message is expected in
    // the error text.
    when(gosuExpression.getType(symbolTable)).thenThrow(new RuntimeException(exceptionMessage));
    ResultsBuffer resultsBuffer = validator.validatePossibleValuesExpression(templateDescriptor, symbolSet, objectName);
    assertTrue(resultsBuffer.hasErrors());
    assertOperationFailed("Validation failed for a context object: " + objectName
        + ", value: " + possibleValuesExpression + "; Error details: " + exceptionMessage, resultsBuffer);
  }

}
