/*
 * Writes a test thread's performance events to a shared writer, one comma-joined line per event,
 * each starting with a tag such as ROUNDTRIP, CONTEXT, ATTR, OTHER, LV or FAILURE. Most events are
 * written only between loopingStarted and loopingStopped, but the two fail overloads write
 * whatever the flag is. A fail call also creates a FAILURES directory under the result directory
 * and writes a stack trace or page HTML to a file there, whose path goes at the end of the FAILURE
 * line. A write error halts the test with PLSmokeTestHaltException, unless its message contains
 * "stream closed".
 */
package com.elnovio.commons.performance.gmeter;

import com.google.common.base.Joiner;
import com.elnovio.commons.system.smoketest.PLSmokeTestHaltException;

import gw.pl.util.FileUtil;
import gw.util.StreamUtil;

import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.nio.ByteBuffer;
import java.util.AbstractList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PerfEventListenerImpl implements IPerfEventListener, IPerfReportFileConstants {

  private String _resultDir;
  private String _threadName;
  private Writer _out;
  /**
   * Volatile, so that changes made by loopingStarted and loopingStopped are seen by threads
   * calling the event methods.
   */
  private volatile boolean _loopingStarted;

  private static Logger GMETER_LOGGER = LoggerFactory.getLogger("GMeter");

  public PerfEventListenerImpl(String resultDir, String testShortName, int threadGroup, int threadNumber, Writer out) {
    _resultDir = resultDir;
    // For example, test "login" with group 2 and thread 5 gives the thread name "login.2.5".
    String threadId = threadGroup + "." + threadNumber;
    _threadName = testShortName + "." + threadId;
    _out = out;
    _loopingStarted = false;
  }

  public void context(int loop, int requestCount, int time,
      long wait, String location, String contextName, String contextData) {
    if (_loopingStarted) {
      writeCsvLine("CONTEXT", getTimeStamp(), _threadName, loop,
              requestCount, time, wait, location,
              contextName, contextData);
    }
  }

  public void roundTrip(int loop, int time, long wait, String source,
      String pageName, List<String> branches) {
    if (_loopingStarted) {
      // Fixed columns come first; each branch is then appended as one more column by the two-list
      // writeCsvLine.
      List<String> fixedArgs = Arrays.asList(
              "ROUNDTRIP",
              getTimeStamp(), _threadName, Integer.toString(loop),
              Integer.toString(time), Long.toString(wait), source, pageName);
      writeCsvLine(fixedArgs, branches);
    }
  }

  public void attr(int loop, String key, String value) {
    if (_loopingStarted) {
      writeCsvLine("ATTR", getTimeStamp(), _threadName, loop, key, value);
    }
  }

  public void otherEvent(String threadName, String eventName, String eventData, int time) {
    if (_loopingStarted) {
      // Uses the caller's thread name and time in place of this listener's name and a fresh
      // timestamp.
      writeCsvLine("OTHER", time, threadName, eventName, eventData);
    }
  }

  /**
   * Records a failure line without writing a failure file.
   */
  public void failWithoutGeneratingFailureFile(
      String pageName, String moduleName, int lineNumber, String message) {
    if (_loopingStarted) {
      writeCsvLine("FAILURE",
              getTimeStamp(), _threadName, pageName,
              moduleName + ":" + lineNumber,
              replaceEolns(message, "\t"));
    }
  }

  /**
   * Unlike the guarded events, this writes its line and file even when looping has not started.
   */
  public void fail(String apiName, String methodName,
      String moduleName, int lineNumber, String message, Exception e) {
    String timeStamp = getTimeStamp();
    String failLabel = apiName + "." + methodName;
    // The file name reuses the line's timestamp, so the CSV entry and the file it names match.
    String failureFile = getFailureFile(failLabel, timeStamp);
    writeCsvLine("FAILURE",
            timeStamp, _threadName, failLabel + "()",
            moduleName + ":" + lineNumber,
            replaceEolns(message, "\t"),
            failureFile);
    PrintWriter pw = null;
    try {
      Writer output = new BufferedWriter(FileUtil.getFileWriter(failureFile));
      try {
        pw = new PrintWriter(output);
        e.printStackTrace(pw);
      } finally {
        // Closing the PrintWriter also closes the BufferedWriter and file writer under it.
        StreamUtil.close(new Closeable[]{pw});
      }
    } catch (IOException ioe) {
      throw new PLSmokeTestHaltException("Error logging results: " + ioe.getMessage(), ioe);
    }
  }

  public void fail(String pageName, String moduleName, int lineNumber,
      String message, ByteBuffer htmlPageBuffer) {

    // A null buffer gives an empty failure file; array() takes the whole backing array, not just
    // the part from position to limit.
    String htmlPage = (htmlPageBuffer == null) ? "" : StreamUtil.toString(htmlPageBuffer.array());

    String timeStamp = getTimeStamp();
    String failureFile = getFailureFile(pageName, timeStamp);
    writeCsvLine("FAILURE",
            timeStamp, _threadName, pageName,
            moduleName + ":" + lineNumber,
            replaceEolns(message, "\t"),
            failureFile);
    try {
      Writer output = new BufferedWriter(FileUtil.getFileWriter(failureFile));
      PrintWriter pw = new PrintWriter(output);
      try {
        pw.println(htmlPage);
      } finally {
        StreamUtil.close(new Closeable[]{pw});
      }
    } catch (IOException ioe) {
      throw new PLSmokeTestHaltException("Error logging results: " + ioe.getMessage(), ioe);
    }
  }

  /**
   * CRLF pairs are replaced first, so "a\r\nb" becomes "a\tb" rather than "a\t\tb".
   */
  private String replaceEolns(String s, String replacement) {
    return s
        .replaceAll("\\r\\n", replacement)
        .replace("\n", replacement)
        .replace("\r", replacement);
  }

  public void setLVCount(String pageName, String moduleName, int lineNumber, String lvName, int lvRowCount) {
    if (_loopingStarted) {
      // This line has no timestamp, and the row count comes before the location.
      writeCsvLine("LV", _threadName, pageName,
              lvRowCount, moduleName + ":" + lineNumber, lvName);
    }
  }

  public void loopingStarted() {
    _loopingStarted = true;
  }

  public void loopingStopped() {
    _loopingStarted = false;
  }


  public void log(String message) {
    GMETER_LOGGER.info(message);
  }


  /*
   * PRIVATE HELPER FUNCTIONS
   */
  private String getTimeStamp() {
    return Long.toString(System.currentTimeMillis());
  }

  private String getFailureFile(String failLabel, String timeStamp) {
    // The directory is created on the first failure and reused after that.
    String failureDir = _resultDir + "/" + "FAILURES";
    File dir = new File(failureDir);
    if (!dir.exists()) {
      dir.mkdir();
    } else {
      assert dir.isDirectory();
    }
    // For example, thread "login.2.5", label "Pages/Home" and stamp "1234" give
    // FAILURES/login.2.5.Pages_Home.1234.html; slashes are replaced so that a label cannot add
    // subdirectories.
    return failureDir + "/" + _threadName + "." +
            (failLabel == null ? "unknown" : failLabel.replace('/', '_')) +
            "." + timeStamp + ".html";
  }

  private void writeCsvLine(Object... args) {
    // Null arguments become empty fields; values are not quoted, so a comma inside a value adds an
    // extra column.
    Joiner joiner = Joiner.on(",").useForNull("");
    writeLine(joiner.join(args));
  }

  private void writeCsvLine(final List<String> fixedArgs, final List<String> optArgs) {
    // A read-only view that joins both lists without copying them; indexes past the fixed part are
    // shifted into optArgs.
    List<Object> allArgs = new AbstractList<Object>() {
      @Override
      public int size() {
        return fixedArgs.size() + optArgs.size();
      }

      @Override
      public Object get(int index) {
        if (index < fixedArgs.size())
          return fixedArgs.get(index);
        else
          return optArgs.get(index - fixedArgs.size());
      }
    };
    Joiner joiner = Joiner.on(",").useForNull("");
    writeLine(joiner.join(allArgs));

  }

  private void writeLine(String out) {
    try {
      _out.write(out + "\n");
      // Flushing after each line puts every event in the writer's target before the next one is
      // written.
      _out.flush();
    } catch (IOException ioe) {
      String message = ioe.getMessage();
      String streamClosedMessage = "stream closed";
      // A closed stream is only printed, so events sent after shutdown do not stop the run.
      if (message.toLowerCase().contains(streamClosedMessage)) {
        ioe.printStackTrace();
      } else {
        throw new PLSmokeTestHaltException("Error logging results: " + message, ioe);
      }
    }
  }
  /*
   * END PRIVATE HELPER FUNCTIONS
   */
}
