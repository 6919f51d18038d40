/*
 * Test helpers that build CSV parsers from string fragments and assert the exact text a
 * ResultsBuffer holds. Each assertion rebuilds the expected output from the passed strings plus
 * the ResultsBuffer suffix constants, so output must match character for character, including
 * newlines and indentation.
 */
package com.elnovio.pl.system.webservices.templateTools;

import com.elnovio.test.NonUnitTestClass;

import gw.pl.util.ResultsBuffer;
import gw.pl.util.csv.CSVParser;

import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;
import org.junit.Assert;

@NonUnitTestClass
public class TemplateTestUtils {

  public static final String INDENT = "  ";
  public static final String XML_HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

  public static CSVParser createCSVParser(String... sourceStrings) {
    // Fragments are joined with commas, then ",\n," collapses to a newline, so passing "\n" as its
    // own argument starts a new row. For example, ("a", "b", "\n", "c") joins to "a,b,\n,c" and
    // becomes "a,b\nc".
    return new CSVParser(StringUtils.join(Arrays.asList(sourceStrings), ',').replace(",\n,", "\n"));
  }

  public static void assertOperationCompleteResultBuffer(String expectedString, ResultsBuffer actualResultsBuffer) {
    Assert.assertEquals(expectedString + "\n" + ResultsBuffer.OPERATION_COMPLETE_SUFFIX.get(), actualResultsBuffer.getResults());
  }

  public static void assertOperationCompleteEmptyResultBuffer(ResultsBuffer actualResultsBuffer) {
    Assert.assertEquals(ResultsBuffer.OPERATION_COMPLETE_SUFFIX.get(), actualResultsBuffer.getResults());
  }

  public static void assertOperationFailedResultBuffer(String expectedString, ResultsBuffer actualResultsBuffer) {
    // In failure output, the message appears once as a plain line and again after the failure
    // suffix and the error and context headers, indented by INDENT and followed by a blank line.
    Assert.assertEquals(expectedString + "\n" + ResultsBuffer.OPERATION_FAILED_SUFFIX.get() + ResultsBuffer.ERRORS_FOR_STRING.get() + ResultsBuffer.EXPRESSION_TYPE_VALIDATION_CONTEXT_STRING.get() + INDENT + expectedString + "\n\n", actualResultsBuffer.getResults());
  }

  public static void assertOperationFailed(String expectedString, ResultsBuffer actualResultsBuffer) {
    Assert.assertEquals(expectedString + "\n" + ResultsBuffer.OPERATION_FAILED_SUFFIX.get() + INDENT + expectedString + "\n\n", actualResultsBuffer.getResults());
  }

  public static void assertOperationFailedResultBuffer(String regularString, String errorString, ResultsBuffer actualResultsBuffer) {
    // The error string is trimmed only in its indented repeat, while the first occurrence keeps
    // any surrounding whitespace.
    Assert.assertEquals(regularString + "\n" + errorString + "\n" + ResultsBuffer.OPERATION_FAILED_SUFFIX.get() + INDENT + errorString.trim() + "\n\n", actualResultsBuffer.getResults());
  }

  public static void assertOperationWithWarningsResultBuffer(String expectedString, ResultsBuffer actualResultsBuffer) {
    Assert.assertEquals(expectedString + "\n" + ResultsBuffer.OPERATION_WARNINGS_SUFFIX.get() + INDENT + expectedString + "\n\n", actualResultsBuffer.getResults());
  }

  public static void assertOperationWithWarningsResultBuffer(String regularString, String warningString, ResultsBuffer actualResultsBuffer) {
    // In the indented repeat, each newline in the trimmed warning is doubled. For example,
    // "w1\nw2" is expected as "  w1\n\nw2\n\n".
    Assert.assertEquals(regularString + "\n" + warningString + "\n" + ResultsBuffer.OPERATION_WARNINGS_SUFFIX.get() + INDENT + warningString.trim().replace("\n", "\n\n") + "\n\n", actualResultsBuffer.getResults());
  }

  /**
   * Returns a fresh buffer holding exactly one appended line.
   */
  public static ResultsBuffer createSingleLineBuffer(String defaultValuesValidationString) {
    ResultsBuffer defaultValuesValidationResult = new ResultsBuffer();
    defaultValuesValidationResult.appendLine(defaultValuesValidationString);
    return defaultValuesValidationResult;
  }

}
