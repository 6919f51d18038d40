/*
 * Checks the XML reports and logs that GWJUnitResultFormatter writes. The first test loads the
 * example build file into an Ant Project, with a fresh results directory and the running test
 * class path as user properties. It runs the test target, then parses the TEST-*.xml report and
 * .log files of each example class. The other two tests drive a formatter by hand into a byte
 * buffer that is parsed back as XML; startSuite has to come first and endTestSuite last, before
 * the buffer is parsed. Counts are compared as one tests/failures/errors/disabled string, so a
 * single assertion covers all four attributes.
 */
package gw.junit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elnovio.testharness.GWJUnitResultFormatter;
import com.elnovio.testharness.GWTestMetadata;

import gw.junit.example.FailingExample;
import gw.junit.example.PassingExample;
import gw.test.MultiBreakException;
import gw.test.TestBreakInfo;
import gw.testharness.KnownBreak;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.apache.tools.ant.taskdefs.optional.junit.JUnitTest;
import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Ant's junit task runs the hand-made example tests (gw.junit.example) through the README's build.xml with
 * GWJUnitResultFormatter: TEST-*.xml with the counts, the failure, the known break and the disabled test as skipped
 * (and counted as disabled), and each suite's stdout and stderr logs in junit.results.dir.
 */
public class GWJUnitResultFormatterTest {
  @Test
  public void antWritesTheResultsOfTheExampleTests() throws Exception {
    File results = Files.createTempDirectory("junit-results").toFile();
    Project project = new Project();
    project.init();
    project.setUserProperty("junit.results.dir", results.getPath());
    // Takes Surefire's test class path when that property is set, and falls back to the JVM's own
    // class path otherwise.
    project.setUserProperty("test.classpath",
            System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")));
    // The build file is read from beside this class on the class path; Ant user properties set
    // before this point are not overridden by properties the build file defines.
    ProjectHelper.configureProject(project, new File(getClass().getResource("build.xml").toURI()));
    project.executeTarget("test");

    Element passing = suite(results, "PassingExample");
    assertEquals("1/0/0/0", counts(passing));
    assertEquals("gw.junit.example.PassingExample", testcase(passing, 0).getAttribute("classname"));
    assertEquals("testSum", testcase(passing, 0).getAttribute("name"));
    assertTrue(log(results, "PassingExample-stdout").contains("sum is 2"));

    Element failing = suite(results, "FailingExample");
    // Three tests with one failure, no errors and two disabled: both the known break and the
    // disabled test count as disabled.
    assertEquals("3/1/0/2", counts(failing));
    Element failure = (Element) testcase(failing, 0).getElementsByTagName("failure").item(0);
    assertEquals("greeting expected:<hello[,] world> but was:<hello[] world>", failure.getAttribute("message"));
    assertEquals("junit.framework.ComparisonFailure", failure.getAttribute("type"));
    // The known break's failing assertion shows up only as a skipped element with the marker
    // message, with no failure element, which the assertion after the next one checks.
    assertEquals("KnownBreak: PL-1234", skipped(testcase(failing, 1)));
    assertEquals("Disabled", skipped(testcase(failing, 2)));
    assertEquals(0, testcase(failing, 1).getElementsByTagName("failure").getLength());
    assertEquals("checking the greeting\n", log(results, "FailingExample-stderr"));
  }

  @Test
  public void eachBreakOfAMultiBreakExceptionIsATestAndAnError() throws Exception {
    GWJUnitResultFormatter formatter = new GWJUnitResultFormatter();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    JUnitTest suite = startSuite(formatter, out, "gw.junit.example.PassingExample");
    PassingExample test = new PassingExample("testSum");
    // One test with two breaks gives 3/0/2/0: three testcase entries (the test plus one per
    // break), and each break counts as an error.
    formatter.addError(test, new MultiBreakException(Arrays.asList(new TestBreakInfo("first", Collections.emptyList(),
            new AssertionError("1")), new TestBreakInfo("second", Collections.emptyList(), new AssertionError("2")))));
    formatter.endTest(test);
    formatter.endTestSuite(suite);
    Element root = root(out);
    assertEquals("3/0/2/0", counts(root));
    assertEquals(3, root.getElementsByTagName("testcase").getLength());
  }

  @Test
  public void suiteErrorAfterAKnownBreakIsKept() throws Exception {
    GWJUnitResultFormatter formatter = new GWJUnitResultFormatter();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    JUnitTest suite = startSuite(formatter, out, "gw.junit.example.FailingExample");
    FailingExample test = new FailingExample("testKnownBreak");
    // Attaches the method's KnownBreak annotation as metadata, so the formatter treats this test
    // as a known break even though its body never runs.
    test.addAllMetadata(Collections.singletonList(new GWTestMetadata(
            FailingExample.class.getMethod("testKnownBreak").getAnnotation(KnownBreak.class))), false);
    formatter.startTest(test);
    formatter.endTest(test);
    // A null test stands for an error outside any test; the expected 1/0/1/1 shows the error is
    // still counted after the known break and is not merged into it.
    formatter.addError(null, new IllegalStateException("class setup failed"));
    formatter.endTestSuite(suite);
    Element root = root(out);
    assertEquals("1/0/1/1", counts(root));
  }

  /** Starts a suite of the given class on the formatter, which writes its results to out. */
  private static JUnitTest startSuite(GWJUnitResultFormatter formatter, ByteArrayOutputStream out, String name) {
    formatter.setOutput(out);
    JUnitTest suite = new JUnitTest(name);
    suite.setProperties(new Hashtable<String, String>());
    formatter.startTestSuite(suite);
    return suite;
  }

  private static Element root(ByteArrayOutputStream out) throws Exception {
    return DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new ByteArrayInputStream(out.toByteArray())).getDocumentElement();
  }

  /**
   * Report and log names follow TEST-<qualified class name>, so these helpers only find classes of
   * gw.junit.example.
   */
  private static Element suite(File dir, String name) throws Exception {
    return DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new File(dir, "TEST-gw.junit.example." + name + ".xml")).getDocumentElement();
  }

  /** tests/failures/errors/disabled */
  private static String counts(Element suite) {
    return suite.getAttribute("tests") + "/" + suite.getAttribute("failures") + "/" + suite.getAttribute("errors")
            + "/" + suite.getAttribute("disabled");
  }

  private static Element testcase(Element suite, int i) {
    return (Element) suite.getElementsByTagName("testcase").item(i);
  }

  private static String skipped(Element testcase) {
    NodeList skipped = testcase.getElementsByTagName("skipped");
    // Null when the testcase has no skipped element, or more than one.
    return skipped.getLength() == 1 ? ((Element) skipped.item(0)).getAttribute("message") : null;
  }

  private static String log(File dir, String name) throws Exception {
    return new String(Files.readAllBytes(new File(dir, "TEST-gw.junit.example." + name + ".log").toPath()),
            StandardCharsets.UTF_8);
  }
}
