package gw.testharness.v3;

import static org.junit.Assert.assertEquals;

import gw.api.test.UnitTestClass;
import gw.testharness.LoggerCapturedEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A test class on PLTestClass (through gw.api.test.UnitTestClass) runs under JUnit: its class hooks run once around
 * its methods, a log capture started in a test method collects the lines logged to the logger (at the level the test
 * set), and the capture ends with the method.
 */
public class PLTestClassTest {
  static final List<String> EVENTS = new ArrayList<String>();
  static final Logger LOGGER = LoggerFactory.getLogger("h5.capture");

  @Test
  public void capturesLogLinesInATestMethod() {
    EVENTS.clear();

    Result result = JUnitCore.runClasses(LogFixture.class);

    assertEquals(2, result.getRunCount());
    assertEquals(result.getFailures().toString(), 0, result.getFailureCount());
    // The warn line from the other method is not captured, whichever method runs first, so
    // afterClass sees only testCapture's 2 lines.
    assertEquals("[beforeClass, captured DEBUG one line, afterClass with 2 lines captured]", EVENTS.toString());
  }

  public static class LogFixture extends UnitTestClass {
    /**
     * The list is static so afterClass can count what testCapture captured. It is null if
     * testCapture never ran.
     */
    private static List<LoggerCapturedEvent> _events;

    @Override
    protected void beforeClass() {
      EVENTS.add("beforeClass");
    }

    @Override
    protected void afterClass() {
      EVENTS.add("afterClass with " + _events.size() + " lines captured");
    }

    public void testCapture() {
      // Debug level lets the two debug lines below reach the capture.
      setLoggerLevel(LOGGER, "debug");
      _events = startLogCapture(LOGGER);
      LOGGER.debug("one line");
      // The capture holds the formatted text, "not one but two".
      LOGGER.debug("not {} but two", "one");
      EVENTS.add("captured " + _events.get(0).getLevel() + " " + _events.get(0).getMessage());
      assertEquals("not one but two", _events.get(1).getMessage());
    }

    public void testCaptureEndsWithTheMethod() {
      LOGGER.warn("logged in another method");
    }
  }

  @Test
  public void collectionSameRejectsAnEqualOtherInstance() {
    try {
      // The two "a" strings are equal but separate instances, so a same-instance check must throw.
      PLAssertions.assertCollectionSame(new String[]{new String("a")}, List.of(new String("a")));
    } catch (AssertionError expected) {
      return;
    }
    // Reaching this line means the distinct instance was accepted as the same.
    throw new AssertionError("an equal but other instance passed as the same");
  }
}
