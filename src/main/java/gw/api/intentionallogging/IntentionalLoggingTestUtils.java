/*
 * Assertions over log events held by a CapturingLogger, each first narrowing the events to those
 * whose slf4j Marker equals the expected one. Some count the matches and compare the total with an
 * expected number, and others require every match to meet a condition. The property conditions
 * read the log message parameters as a map through TestUtil.getLogMessageParamsAsMapOrThrow. The
 * boolean helpers at the end are public and can be used as filters elsewhere.
 */
package gw.api.intentionallogging;

import com.elnovio.testharness.TestUtil;

import gw.logging.LogRecord;
import gw.testharness.CapturingLogger;
import gw.testharness.v3.PLAssertions;

import java.util.Map;

import org.slf4j.Marker;

@SuppressWarnings("WeakerAccess")
public class IntentionalLoggingTestUtils {
  /**
   * Passes only when the logger holds no events at all, whatever their marker.
   */
  public static void assertNoLogsCaptured(CapturingLogger capturingLogger) {
    PLAssertions.assertThat(capturingLogger.getCapturedEvents()).as("No events should be logged.").isEmpty();
  }

  /**
   * Counts events whose marker equals expectedMarker and requires exactly howMany; events without
   * a marker never match, since equals is called on the expected marker.
   */
  public static void assertCapturedLogsForElement(CapturingLogger capturingLogger, Marker expectedMarker, int howMany) {
    PLAssertions.assertThat(capturingLogger.getCapturedEvents().stream()
                   .filter(record -> expectedMarker.equals(record.getEvent().getMarker())).count())
        .as(String.format("%d log(s) should be captured for %s marker", howMany, expectedMarker.getName()))
        .isEqualTo(howMany);
  }

  /**
   * Both the marker and the eventType message parameter must match for an event to be counted.
   */
  public static void assertCapturedLogsForElementWithType(CapturingLogger capturingLogger, Marker expectedMarker, String eventType, int howMany) {
    PLAssertions.assertThat(capturingLogger.getCapturedEvents().stream().
                   filter(record -> expectedMarker.equals(record.getEvent().getMarker()) && eventTypeCondition(eventType, record)).count())
        .as(String.format("%d log(s) should be captured for %s marker and with eventType %s", howMany, expectedMarker.getName(), eventType))
        .isEqualTo(howMany);
  }

  public static void assertAllCapturedLogsForElementContainsDataInContext(CapturingLogger capturingLogger, Marker expectedMarker, String key, String value) {
    // The MDC value is cast to String and equals is called on it, so each event with the marker
    // needs that key present with a string value; with no events for the marker at all, allMatch
    // is true and the assertion passes.
    PLAssertions.assertThat(capturingLogger.getCapturedEvents().stream()
                   .filter(record -> expectedMarker.equals(record.getEvent().getMarker()))
                   .allMatch(record -> ((String) record.getMDCContextMap().get(key)).equals(value)))
        .as(String.format("All the captured logs for %s marker should contain following data: %s=%s", expectedMarker.getName(), key, value))
        .isTrue();
  }

  public static void assertCapturedLogsForElementContainsPropertyWithValue(CapturingLogger capturingLogger, Marker expectedMarker, String propertyName, String propertyValue) {
    // Passes when at least one event with the marker has the property and value.
    PLAssertions.assertThat(capturingLogger.getCapturedEvents().stream()
                   .filter(record -> expectedMarker.equals(record.getEvent().getMarker()) && propertyWithValueCondition(propertyName, propertyValue, record)).count())
        .as(String.format("log(s) should be captured for %s marker with following property: %s=%s", expectedMarker.getName(), propertyName, propertyValue))
        .isGreaterThan(0L);
  }

  /**
   * Overload that needs exactly howMany such events instead of at least one.
   */
  public static void assertCapturedLogsForElementContainsPropertyWithValue(CapturingLogger capturingLogger, Marker expectedMarker, String propertyName, String propertyValue, int howMany) {
    PLAssertions.assertThat(capturingLogger.getCapturedEvents().stream()
                   .filter(record -> expectedMarker.equals(record.getEvent().getMarker()) && propertyWithValueCondition(propertyName, propertyValue, record)).count())
        .as(String.format("%d log(s) should be captured for %s marker with following property: %s=%s", howMany, expectedMarker.getName(), propertyName, propertyValue))
        .isEqualTo(howMany);
  }

  /**
   * Like the MDC check above, this passes vacuously when no event carries the marker.
   */
  public static void assertAllCapturedLogsForElementContainsPropertyWithValue(CapturingLogger capturingLogger, Marker expectedMarker, String propertyName, String propertyValue) {
    PLAssertions.assertThat(capturingLogger.getCapturedEvents().stream()
                   .filter(record -> expectedMarker.equals(record.getEvent().getMarker()))
                   .allMatch(record -> propertyWithValueCondition(propertyName, propertyValue, record))).as(String.format("All the captured logs for %s marker should contain following property: %s=%s", expectedMarker.getName(), propertyName, propertyValue)).isTrue();
  }

  public static boolean eventTypeCondition(String eventType, LogRecord record) {
    return propertyWithValueCondition("eventType", eventType, record);
  }

  public static boolean eventTypeExistCondition(LogRecord record) {
    return propertyCondition("eventType", record);
  }

  public static boolean propertyCondition(String propertyName, LogRecord record) {
    return TestUtil.getLogMessageParamsAsMapOrThrow(record).containsKey(propertyName);
  }

  /**
   * containsKey is checked first so an absent property yields false; equals is type-sensitive, so
   * an Integer 5 parameter does not match the String "5".
   */
  public static boolean propertyWithValueCondition(String propertyName, Object propertyValue, LogRecord record) {
    Map<String, Object> logMessageParamsMap = TestUtil.getLogMessageParamsAsMapOrThrow(record);
    return logMessageParamsMap.containsKey(propertyName) && logMessageParamsMap.get(propertyName).equals(propertyValue);
  }
}
