package gw.testharness.servlet;

import java.io.IOException;
import java.io.PrintStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import junit.framework.TestSuite;
import junit.textui.ResultPrinter;
import junit.textui.TestRunner;

/**
 * Runs tests inside the server on request: GET or POST .../&lt;test class name&gt;[?method=testName] runs the
 * class's tests (or the one named) with JUnit and answers, as plain text, what they print to System.out and
 * System.err while they run followed by JUnit's report ("OK (n tests)" or the failures).
 * Subclasses answer further requests in {@link #handleRequest}.
 */
public class RemoteTestServlet extends HttpServlet {

  @Override
  protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    handleRequest(request, response);
  }

  @Override
  protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    handleRequest(request, response);
  }

  protected void handleRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    String path = request.getPathInfo();
    // A null path means nothing followed the servlet mapping. A path ending in '/' leaves an empty
    // class name. Both are rejected before any loading.
    if (path == null || path.lastIndexOf('/') == path.length() - 1) {
      response.sendError(HttpServletResponse.SC_BAD_REQUEST, "No test class given in the path");
      return;
    }
    Class<?> testClass;
    try {
      // The class name is the text after the last '/', so "/run/foo.BarTest" loads "foo.BarTest".
      // Passing true runs the class's static initializers here, with the context class loader.
      testClass = Class.forName(path.substring(path.lastIndexOf('/') + 1), true, Thread.currentThread().getContextClassLoader());
    } catch (ClassNotFoundException e) {
      response.sendError(HttpServletResponse.SC_NOT_FOUND, "No test class " + e.getMessage());
      return;
    }
    String method = request.getParameter("method");
    // The declared charset matches the UTF-8 PrintStream below, so the client decodes test output
    // and report alike.
    response.setContentType("text/plain; charset=UTF-8");
    // With autoflush on, each println is sent as it happens rather than only at the end.
    PrintStream out = new PrintStream(response.getOutputStream(), true, "UTF-8");
    // Given a method, the suite is named after the class and holds just that one test.
    TestSuite suite = method == null ? new TestSuite(testClass) : new TestSuite(testClass.getName());
    if (method != null) {
      suite.addTest(TestSuite.createTest(testClass, method));
    }
    // System.setOut and System.setErr are JVM-wide. Anything any thread prints during the run
    // lands in this response.
    StreamInfo[] streams = {new SystemOutInfo(), new SystemErrInfo()};
    for (StreamInfo stream : streams) {
      stream.redirect(out);
    }
    try {
      new TestRunner(new ResultPrinter(out)).doRun(suite);
    } finally {
      // Restoring in finally puts the streams back even when the run throws.
      for (StreamInfo stream : streams) {
        stream.restore();
      }
      out.flush();
    }
  }

  /**
   * Called after one of the standard streams was pointed at the response, and again after it was restored.
   */
  protected void afterStreamRedirected(StreamInfo streamInfo) {
  }

  /**
   * One of the standard streams, pointed at the response while the tests run.
   */
  protected abstract class StreamInfo {
    private PrintStream _original;

    protected abstract PrintStream get();

    protected abstract void set(PrintStream stream);

    void redirect(PrintStream to) {
      // The stream in place now is kept so restore can reinstate it. Each redirect must be
      // followed by one restore on the same instance.
      _original = get();
      set(to);
      afterStreamRedirected(this);
    }

    void restore() {
      set(_original);
      afterStreamRedirected(this);
    }
  }

  protected class SystemOutInfo extends StreamInfo {
    protected PrintStream get() {
      return System.out;
    }

    protected void set(PrintStream stream) {
      System.setOut(stream);
    }
  }

  protected class SystemErrInfo extends StreamInfo {
    protected PrintStream get() {
      return System.err;
    }

    protected void set(PrintStream stream) {
      System.setErr(stream);
    }
  }
}
