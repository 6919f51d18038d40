/*
 * Builds an XML test report for an Ant JUnit run by extending Ant's own XML formatter.
 * startTestSuite creates a fresh DOM with a testsuite root and a properties list. startTest and
 * endTest add one testcase element per Test and time it. addFailure and addError attach failure or
 * error children, and endTestSuite writes the totals and serializes the tree to the output stream.
 * The counters, the two hashtables, doc and _suite are shared across these calls, so
 * startTestSuite must run before any other callback. A MultiBreakException expands into one extra
 * testcase per break info. Captured stdout and stderr go to separate log files rather than into
 * the report.
 */
package gw.junit;

import com.elnovio.testharness.AbstractTestConstants;
import com.elnovio.testharness.buildserver.BuildServerDetector;
import com.elnovio.testharness.buildserver.BuildServerType;

import gw.test.ITestMetadata;
import gw.test.ITestWithMetadata;
import gw.test.MultiBreakException;
import gw.test.TestBreakInfo;
import gw.testharness.Disabled;
import gw.testharness.KnownBreak;
import gw.util.GosuClassUtil;
import gw.util.GosuExceptionUtil;
import gw.util.StreamUtil;

import java.io.Closeable;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.text.DateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import junit.framework.AssertionFailedError;
import junit.framework.JUnit4TestCaseFacade;
import junit.framework.Test;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.taskdefs.optional.junit.JUnitTest;
import org.apache.tools.ant.taskdefs.optional.junit.JUnitTestRunner;
import org.apache.tools.ant.taskdefs.optional.junit.JUnitVersionHelper;
import org.apache.tools.ant.util.DOMElementWriter;
import org.junit.runner.RunWith;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

public class XMLJUnitResultFormatter extends org.apache.tools.ant.taskdefs.optional.junit.XMLJUnitResultFormatter {
  /**
   * Caps the stack trace text in each failure or error node; longer traces are cut to this many
   * characters and "..." is appended.
   */
  private static final int STACK_TRACE_CHARS_LIMIT = 8000;
  private static final String SKIPPED = "skipped";
  protected String DISABLED = "disabled";
  String ATTR_DISABLED = "disabled";
  String ATTR_STARTTIME = "starttime";
  String ATTR_CHANGELIST = "changelist";
  String ATTR_TESTMACHINE = "testmachine";
  String ATTR_CUCUMBER = "cucumber";

  protected String ATTR_CRITICAL = "critical";
  protected String ATTR_GOSU = "gosu";
  final String METADATA = "metadata";

  protected Document doc;
  private Element rootElement;

  /**
   * Builds a new DocumentBuilder on each call, with DOCTYPE declarations disallowed and XInclude
   * off; any configuration failure is rethrown as ExceptionInInitializerError, which is an Error
   * rather than a checked exception.
   */
  private static DocumentBuilder getDocumentBuilder() {
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

      factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      factory.setXIncludeAware(false);

      return factory.newDocumentBuilder();
    }
    catch (Exception exc) {
      throw new ExceptionInInitializerError(exc);
    }
  }

  /*
   * The hashtable that stores individual testcase results.
   */
  private Hashtable testElements = new Hashtable();
  /**
   * testStarts maps each Test to its start time in milliseconds, and endTest reads it back to
   * compute the duration; testElements maps the same Test to its testcase element.
   */
  private Hashtable testStarts = new Hashtable();

  private OutputStream out;
  private JUnitTest _suite;

  /**
   * Reset in startTestSuite and written to the root in endTestSuite; formatError can decrement the
   * failure and error counts again for skipped testcases.
   */
  protected int countErrors;
  protected int countFailures;
  protected int countDisabled;

  public void setOutput(OutputStream out) {
    this.out = out;
  }

  public void setSystemOutput(String out) {
    writeLogFile("-stdout.log", out);
  }

  public void setSystemError(String out) {
    writeLogFile("-stderr.log", out);
  }

  /**
   * Writes to junit.results.dir + "/TEST-" + suite name + suffix, for example
   * "TEST-FooSuite-stdout.log", so _suite must already be set by startTestSuite. Write failures
   * are printed rather than thrown, and errors while closing are ignored.
   */
  private void writeLogFile(String fileSuffix, String outputText) {
    Properties props = _suite.getProperties();
    String resultsFile = props.getProperty("junit.results.dir") + "/TEST-" + _suite.getName() + fileSuffix;
    OutputStream os = null;
    Writer writer = null;
    try {
      os = new FileOutputStream(resultsFile);
      writer = StreamUtil.getOutputStreamWriter(os);
      writer.write(outputText);
    } catch (IOException e) {
      System.out.println("Couldn't write to log file " + resultsFile + ": " + e);
      e.printStackTrace();
    } finally {
      try {
        StreamUtil.close(new Closeable[]{writer, os});
      } catch (IOException e) {
        // ok
      }
    }
  }

  /**
   * The whole testsuite started.
   */
  public void startTestSuite(JUnitTest suite) {
    // Counters start at zero for each suite, so totals never carry over from an earlier suite.
    countErrors = 0;
    countFailures = 0;
    countDisabled = 0;

    doc = getDocumentBuilder().newDocument();
    rootElement = doc.createElement("testsuite");
    _suite = suite;
    // getSuiteName reads _suite, so the assignment on the line above must come first.
    String suitename = getSuiteName();
    rootElement.setAttribute("name", suitename);

    DateFormat format = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
    rootElement.setAttribute(ATTR_STARTTIME, format.format(new Date()));
    rootElement.setAttribute(ATTR_CHANGELIST, suite.getProperties().getProperty("changelist"));
    rootElement.setAttribute(ATTR_TESTMACHINE, suite.getProperties().getProperty("test.serveruser"));
    if (isCucumberSuite()) {
      rootElement.setAttribute(ATTR_CUCUMBER, "true");
    }
    // add the properties used for the tests
    Element propsElement = doc.createElement("properties");
    rootElement.appendChild(propsElement);
    Properties props = suite.getProperties();
    // Each suite property becomes a property element with name and value attributes, listed in the
    // order the Properties enumeration yields them.
    if (props != null) {
      Enumeration e = props.propertyNames();
      while (e.hasMoreElements()) {
        String name = (String) e.nextElement();
        Element propElement = doc.createElement("property");
        propElement.setAttribute("name", name);
        propElement.setAttribute("value", props.getProperty(name));
        propsElement.appendChild(propElement);
      }
    }
  }

  /**
   * Truncates rather than rounds: 135 seconds gives 2.25 minutes, string "2.25", the dot is at
   * index 1, and substring(0, 3) gives "2.2". Anything under 0.1 minutes (6 seconds) becomes
   * "0.0", which also stops a tiny value whose string uses an exponent, such as
   * "1.6666666666666666E-4", from being cut to "1.6".
   */
  private String convertTimeFromSecondsToMinutesOneDecimalPlace(double seconds) {
    double minutes = seconds /60;
    String time = "" + minutes;
    if (minutes < 0.1) {
      time="0.0";
    }
    int pos = time.indexOf('.');
    if (pos != -1) {
      time = time.substring(0,pos+2);
    }
    return time;
  }

  /**
   * The whole testsuite ended.
   */
  public void endTestSuite(JUnitTest suite) throws BuildException {
    // "tests" counts every testcase element, the ones made for MultiBreakException break infos too.
    rootElement.setAttribute("tests", "" + rootElement.getElementsByTagName("testcase").getLength());
    rootElement.setAttribute("errors", "" + countErrors);
    rootElement.setAttribute("failures", "" + countFailures);
    rootElement.setAttribute(ATTR_DISABLED, "" + countDisabled);
    // getRunTime is in milliseconds and is divided by 1000.0 to get seconds, so the "time"
    // attribute written here is in minutes, not seconds.
    String time = convertTimeFromSecondsToMinutesOneDecimalPlace(suite.getRunTime() / 1000.0);
    rootElement.setAttribute("time", "" + time);

    // Prints the phase timings kept in the shared AbstractTestConstants counters to the console,
    // in the same minutes format as the suite time.
    System.out.println("Total Time (minutes):  " + convertTimeFromSecondsToMinutesOneDecimalPlace(AbstractTestConstants.getTimeTotal()/1000));
    System.out.println(" setupDependencies:    " + convertTimeFromSecondsToMinutesOneDecimalPlace(AbstractTestConstants.timeSetupDependencies/1000));
    System.out.println(" setupData:            " + convertTimeFromSecondsToMinutesOneDecimalPlace(AbstractTestConstants.timeSetupData/1000));
    System.out.println(" teardownDependencies: " + convertTimeFromSecondsToMinutesOneDecimalPlace(AbstractTestConstants.timeTeardownDependencies/1000));
    System.out.println(" teardownData:         " + convertTimeFromSecondsToMinutesOneDecimalPlace(AbstractTestConstants.timeTeardownData/1000));
    System.out.println(" actual tests:         " + convertTimeFromSecondsToMinutesOneDecimalPlace(AbstractTestConstants.timeTest/1000));

    // With no output stream set, the report is still built but never written.
    if (out != null) {
      Writer wri = null;
      try {
        try {
          wri = StreamUtil.getOutputStreamWriter(out);
          wri.write("<?xml version=\"1.0\"?>\n");
          (new DOMElementWriter()).write(rootElement, wri, 0, "  ");
          wri.flush();
        } finally {
          // System.out and System.err are left open so later console output still works; any other
          // stream is closed after the write, including one the caller passed in.
          if (out != System.out && out != System.err) {
            StreamUtil.close(new Closeable[]{wri});
          }
        }
      } catch (IOException exc) {
        // Wrapping the IOException in a BuildException makes Ant report the write failure as a
        // build error.
        throw new BuildException("Unable to write log file", exc);
      }
    }
  }

  /**
   * Prefers the "gw.testharness.v3.test.fqn" property and falls back to the suite name, then
   * strips a trailing "Suite": "a.b.FooSuite" becomes "a.b.Foo".
   */
  private String getSuiteName() {
    String suitename = _suite.getProperties().getProperty("gw.testharness.v3.test.fqn", _suite.getName());
    if (suitename.endsWith("Suite")) {
      suitename = suitename.substring(0, suitename.length() - 5);
    }
    return suitename;
  }

  /*
   * Retrieve the classname.
   */
  private String getTestClassName(Test t) {
    // A JUnit4TestCaseFacade wraps a JUnit 4 test, so the real class name comes from its
    // Description and not from the facade's own class.
    String className;
    if (t instanceof JUnit4TestCaseFacade) {
      className = ((JUnit4TestCaseFacade) t).getDescription().getClassName();
    } else {
      className = t.getClass().getName();
    }
    return className;
  }

  /*
   * Retrieve the testsuite classname.
   */
  protected String getClassName(Test t) {
    return GosuClassUtil.getNameNoPackage(getTestClassName(t));
  }

  /*
   * Retrieve the testsuite package name.
   */
  protected String getPackageName(Test t) {
    return GosuClassUtil.getPackage(getTestClassName(t));
  }

  /*
   * Retrive the full testcase name.
   */
  protected String getFullName(Test t) {
    // For package "a.b", class "FooTest" and test case "testX" this gives "a.b.FooTest.testX".
    return getPackageName(t) + "." + getClassName(t) + "." + JUnitVersionHelper.getTestCaseName(t);
  }

  /**
   * A testcase started.
   */
  public void startTest(Test t) {
    // A repeated start for the same Test is ignored and keeps the first start time, which is why
    // endTest and formatError can call startTest safely.
    if (testElements.get(t) != null) return;

    System.out.println(DateFormat.getTimeInstance().format(new Date()) + " - starting test: " + t);
    testStarts.put(t, System.currentTimeMillis());
    List<? extends ITestMetadata> metaData = getTestMetaData(t);
    String testCaseName = JUnitVersionHelper.getTestCaseName(t);
    Element currentTest = doc.createElement("testcase");
    // The element is registered before it is populated; populateTestElementStart then appends it
    // to the root.
    testElements.put(t, currentTest);
    populateTestElementStart(t, metaData, testCaseName, currentTest);
  }

  /**
   * Also used for the synthetic testcases built from MultiBreakException break infos, which supply
   * their own metadata and name.
   */
  protected void populateTestElementStart(Test t, List<? extends ITestMetadata> metaData, String testCaseName, Element currentTest) {

    currentTest.setAttribute("name", testCaseName);
    String className = getClassName(t);
    String packageName = getPackageName(t);
    // Under the ToolsHarness build server the class and package go into separate attributes;
    // anywhere else they are joined into one "classname" attribute such as "a.b.FooTest".
    if (isRunningInTH()) {
      currentTest.setAttribute("class", className);
      currentTest.setAttribute("package", packageName);
    } else {
      currentTest.setAttribute("classname", packageName + "." + className);
    }

    setGosuTestAttribute(t, currentTest);
    // The metadata element is added only when there is metadata; each entry becomes a child
    // element named by getName, with its attributes copied across.
    if (metaData.size() != 0) {
      Element metaElement = doc.createElement(METADATA);
      for (ITestMetadata meta : metaData) {
        Element metaDataElement = doc.createElement(meta.getName());
        for (Map.Entry<String, String> values : meta.getAttributes().entrySet()) {
          metaDataElement.setAttribute(values.getKey(), values.getValue());
        }
        metaElement.appendChild(metaDataElement);
        // Outside ToolsHarness, KnownBreak and Disabled metadata also add a skipped child. The
        // KnownBreak message becomes "KnownBreak: " plus the jira attribute when that attribute
        // exists, otherwise just "KnownBreak".
        if (!isRunningInTH()) {
          if (meta.getName().equals(KnownBreak.class.getName())) {
            Element skipped = doc.createElement(SKIPPED);
            String msg = "KnownBreak";
            if (meta.getAttributes().containsKey("jira")) {
              msg += ": " + meta.getAttributes().get("jira");
            }
            skipped.setAttribute("message", msg);
            currentTest.appendChild(skipped);
          } else if (meta.getName().equals(Disabled.class.getName())) {
            Element skipped = doc.createElement(SKIPPED);
            skipped.setAttribute("message", "Disabled");
            currentTest.appendChild(skipped);
          }
        }
      }
      currentTest.appendChild(metaElement);
      // Counts each testcase once, however many skipped children it has; because skipped children
      // are added only outside ToolsHarness, this branch never counts anything under ToolsHarness.
      if (isIgnored(currentTest)) {
        countDisabled++;
      }
    }
    rootElement.appendChild(currentTest);
  }

  private boolean isRunningInTH() {
    return BuildServerDetector.getBuildServerType() == BuildServerType.ToolsHarness;
  }

  /**
   * Empty hook; a subclass can override it to mark the testcase element.
   */
  protected void setGosuTestAttribute(Test t, Element currentTest) {
  }

  /**
   * A Test that does not implement ITestWithMetadata gets an empty list, so its testcase has no
   * metadata element.
   */
  private List<? extends ITestMetadata> getTestMetaData(Test t) {
    if (t instanceof ITestWithMetadata) {
      return ((ITestWithMetadata) t).getMetadata();
    }
    return Collections.emptyList();
  }

  /**
   * A testcase finished.
   */
  public void endTest(Test test) {
    Element currentTest = (Element) testElements.get(test);
    // A test that ends without having been started gets its element created here, so its measured
    // time is close to zero.
    if (currentTest == null) {
      startTest(test);
      currentTest = (Element) testElements.get(test);
    }
    Long l = (Long) testStarts.get(test);
    // Elapsed milliseconds become fractional seconds: 1500 ms is written as "1.5".
    double time = (System.currentTimeMillis() - l.longValue()) / 1000.0;
    currentTest.setAttribute("time", "" + time);
    populateTestElementEnd(test, currentTest);
    System.out.println(DateFormat.getTimeInstance().format(new Date()) + " - test ended: " + test);
  }

  protected void populateTestElementEnd(Test test, Element currentTest) {
    setCriticalAttribute(test, currentTest);
  }

  /**
   * Empty hook called from populateTestElementEnd; a subclass can override it to add a critical
   * marker.
   */
  protected void setCriticalAttribute(Test test, Element currentTest) {
  }

  public void addFailureErrorCheckDisabled(String type, Test test, Throwable t) {
    MultiBreakException mbe = (MultiBreakException) GosuExceptionUtil.findException(MultiBreakException.class, t);
    // When GosuExceptionUtil.findException locates a MultiBreakException with break infos, each
    // break info becomes its own testcase with an error node and counts as an error whatever the
    // type, and the reporting test gets no failure or error node of its own.
    if (mbe != null && !mbe.getTestBreakInfoList().isEmpty()) {
      for (TestBreakInfo testBreakInfo : mbe.getTestBreakInfoList()) {
        Element currentTest = doc.createElement("testcase");
        populateTestElementStart(test, testBreakInfo.getMetadata(), testBreakInfo.getName(), currentTest);
        formatError("error", test, testBreakInfo.getThrowable(), currentTest);
        populateTestElementEnd(test, currentTest);
        countErrors++;
      }
    } else {
      String assignee = null;
      String reason = null;
      // Only "failure" and "error" change a counter; formatError may take the count back if the
      // testcase turns out to be skipped.
      if (type.equals("failure")) {
         countFailures++;
      }
      if (type.equals("error")) {
         countErrors++;
      }
      formatError(type, test, t);
    }
  }

  /**
   * A test failed.
   */
  public void addFailure(Test test, Throwable t) {
    addFailureErrorCheckDisabled("failure", test, t);
  }

  /**
   * A test failed.
   */
  public void addFailure(Test test, AssertionFailedError t) {
    addFailure(test, (Throwable) t);
  }

  /**
   * An error occurred while running the test.
   */
  public void addError(Test test, Throwable t) {
    addFailureErrorCheckDisabled("error", test, t);
  }

  /**
   * Format the test for printing..
   */
  protected void formatError(String type, Test test, Throwable t) {
    // Passing null makes formatError resolve the element from the test, or use the root when the
    // test is null.
    formatError(type, test, t, null);
  }

  /**
   * Format the test for printing..
   */
  protected void formatError(String type, Test test, Throwable t, Element currentTest) {
    // Repeats the break-info expansion so that callers going straight to formatError also get one
    // testcase per break info.
    MultiBreakException mbe = (MultiBreakException) GosuExceptionUtil.findException(MultiBreakException.class, t);
    if (mbe != null && !mbe.getTestBreakInfoList().isEmpty()) {
      for (TestBreakInfo testBreakInfo : mbe.getTestBreakInfoList()) {
        Element generatedTest = doc.createElement("testcase");
        populateTestElementStart(test, testBreakInfo.getMetadata(), testBreakInfo.getName(), generatedTest);
        formatError("error", test, testBreakInfo.getThrowable(), generatedTest);
        populateTestElementEnd(test, generatedTest);
        countErrors++;
      }
      return;
    }
    // The element is chosen in this order: the one passed in, then the one registered for the
    // test, then the suite root when the test is null.
    if (currentTest == null) {
      if (test != null) {
        currentTest = (Element) testElements.get(test);
      } else {
        currentTest = rootElement;
      }
    }
    // A test reported before it started gets its element created here, and its time is set to "0".
    if(currentTest == null)
    {
      startTest(test);
      currentTest = (Element) testElements.get(test);
      if(currentTest == null)
      {
        String strace = JUnitTestRunner.getFilteredTrace(t);
        throw new RuntimeException("Error occurred during test setup or teardown (test is null):\n--- Start Underlying exception ---\n" + strace + "\n--- End Underlying Exception ---\n");
      } 
      currentTest.setAttribute("time", "0");
    }

    // To handle a possible issue with the value being invalid here.
    try {
      // DOM getAttribute returns "" for an attribute that is not present, and Double.valueOf("")
      // throws, so a testcase that has not ended yet ends up with time "0".
      Double.valueOf(currentTest.getAttribute("time"));
    } catch (Exception nfe) {
      currentTest.setAttribute("time", "0");
    }

    // A testcase carrying a "skipped" child gets no failure or error node, and the failure or error
    // the caller has already counted is taken back: it counts as disabled.
    if (currentTest != rootElement && isIgnored(currentTest)) {
      // Any type other than "failure" is taken back from the error count.
      if (type.equals("failure")) {
        countFailures--;
      } else {
        countErrors--;
      }
      return;
    }

    // The child is named after the type, giving for example a failure element with message and
    // type attributes and the trace as its text.
    Element nested = doc.createElement(type);
    currentTest.appendChild(nested);

    String message = t.getMessage();
    // A null or empty message leaves the message attribute out.
    if (message != null && message.length() > 0) {
      nested.setAttribute("message", message);
    }

    nested.setAttribute("type", t.getClass().getName());
    String strace = JUnitTestRunner.getFilteredTrace(t);
    // A trace of 10000 characters keeps its first 8000 and gains "...", for 8003 characters in
    // all.
    if(strace.length() > STACK_TRACE_CHARS_LIMIT)
    {
      strace = strace.substring(0, STACK_TRACE_CHARS_LIMIT) + "...";
    }
    Text trace = doc.createTextNode(strace);
    nested.appendChild(trace);
  }

  private boolean isIgnored(Element currentTest) {
    // getElementsByTagName searches all descendants, not just direct children, for a skipped
    // element.
    return currentTest.getElementsByTagName(SKIPPED).getLength() > 0;
  }

  private void formatOutput(String type, String output) {
    Element nested = doc.createElement(type);
    rootElement.appendChild(nested);
    nested.appendChild(doc.createCDATASection(output));
  }

  private boolean isCucumberSuite() {
    try {
      // Loads the suite class by name, which also initializes it, and checks whether its RunWith
      // runner has one fixed class name; a class that cannot be loaded counts as not matching.
      Class<?> suiteClass = Class.forName(_suite.getName());
      return suiteClass.isAnnotationPresent(RunWith.class)
          && suiteClass.getAnnotation(RunWith.class).value().getName().equals("cucumber.api.junit.Cucumber");
    } catch (ClassNotFoundException cnfe) {
      return false;
    }
  }

}
