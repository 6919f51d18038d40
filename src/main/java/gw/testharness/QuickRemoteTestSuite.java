/*
 * Builds a JUnit suite of QuickRemoteTestCase objects for one test class on a remote server. It
 * fetches the class's method names over HTTP through Cactus. If a set of requested names was
 * given, only methods in that set are added. The first and last added cases are then flagged.
 */
package gw.testharness;

import org.apache.cactus.WebRequest;
import org.apache.cactus.internal.WebRequestImpl;
import org.apache.cactus.internal.client.connector.http.HttpClientConnectionHelper;
import org.apache.cactus.internal.configuration.DefaultServletConfiguration;
import gw.util.StreamUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import junit.framework.TestSuite;

/**
 * Used by QuickRemoteWrapperSuite as a replacement for CustomTestSuite.  Doesn't support the
 * same level of forking that CustomTestSuite does.
 */
public class QuickRemoteTestSuite extends TestSuite {
  private String _testName;
  private Set<String> _methods;

  public QuickRemoteTestSuite(String testName, String[] methods) {
    // Must be set before getMethodNames runs, because the remote request sends it as
    // TestClassName.
    _testName = testName;
    if (methods != null) {
      _methods = new HashSet<>(Arrays.asList(methods));
    }

    String[] testMethodNames = getMethodNames();

    // The total comes from the requested set when one is given, and otherwise from the names the
    // server returned. With methods {"testA","testB"} and a reply of "testA;testB;testC", two
    // cases are added and each is told the total is 2.
    int numTests = _methods == null ? testMethodNames.length : _methods.size();
    for (String methodName : testMethodNames) {
      if (_methods != null && !_methods.contains(methodName)) {
        continue;
      }
      addTest(new QuickRemoteTestCase(_testName, methodName, numTests, true));
    }
    // Every added test is a QuickRemoteTestCase. The guard means an empty suite flags nothing. If
    // only one test was added, it is marked both first and last.
    if (testCount() > 0) {
      ((QuickRemoteTestCase)testAt(0)).setFirstTest(true);
      ((QuickRemoteTestCase)testAt(testCount() - 1)).setLastTest(true);
    }
  }

  public String getName() {
    return _testName;
  }

  public String[] getMethodNames(){
    // This sets a JVM-wide system property from gw.remote.test before any Cactus configuration
    // object is created.
    System.setProperty("cactus.contextURL", System.getProperty("gw.remote.test"));

    WebRequest theRequest = new WebRequestImpl();
    theRequest.addParameter("TestDescriptionRequestFlag", "FooBar", "GET");
    theRequest.addParameter("TestClassName", _testName, "GET");

    HttpClientConnectionHelper helper = new HttpClientConnectionHelper(new DefaultServletConfiguration().getRedirectorURL(theRequest));
    try {
      HttpURLConnection connection = helper.connect(theRequest, new DefaultServletConfiguration());
      byte[] results = readResponse(connection.getInputStream());
      String unsplitString = StreamUtil.toString(results);
      // The reply is one string of method names separated by semicolons. Any failure on the way is
      // rethrown wrapped in a RuntimeException.
      return unsplitString.split(";");
    } catch (Throwable throwable) {
      throw new RuntimeException(throwable);
    }
  }

  private byte[] readResponse(InputStream is) throws IOException {
    // The 0x4000 buffer holds 16384 bytes. A 20000-byte reply would usually arrive in two chunks,
    // 16384 and 3616 bytes, each appended through copyInput.
    byte[] buffer = new byte[0x4000];
    byte[] result = new byte[0];
    int numRead;
    // Read until end of stream; a single read may return fewer bytes than are still pending.
    while ((numRead = is.read(buffer, 0, 0x4000)) != -1) {
      result = copyInput(result, buffer, numRead);
    }
    return result;
  }

  private byte[] copyInput(byte[] currentResult, byte[] newBuffer, int numRead) {
    // A new array the size of both parts is allocated on every chunk, so only the first numRead
    // bytes of the buffer are taken.
    byte[] newResult = new byte[currentResult.length + numRead];
    System.arraycopy(currentResult, 0, newResult, 0, currentResult.length);
    System.arraycopy(newBuffer, 0, newResult, currentResult.length, numRead);
    return newResult;
  }
 }
