package com.elnovio.commons.util;

import gw.pl.util.StreamGobbler;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;

/**
 * Runs an external command and gathers its stdout and stderr, one line at a time, into a single
 * writer.
 */
public class CmdLineUtil {

  @SuppressWarnings({"UnusedDeclaration"})
  public static String execCmdLine(final String procCmd)
          throws IOException {
    return execCmdLine(procCmd, null);
  }

  /**
   * Returns stdout and stderr combined as a string. The writer is flushed and closed even when
   * exec throws, so any partial output is still returned.
   */
  private static String execCmdLine(final String procCmd, final String workingDir)
          throws IOException {
    final StringWriter out = new StringWriter();
    final BufferedWriter writer = new BufferedWriter(out);
    try {
      execCmdLine(procCmd, workingDir, writer);
    } finally {
      writer.flush();
      writer.close();
    }
    return out.toString();
  }
  /**
   * Appends the combined output to the caller's buffer and returns the exit status, or -1 if
   * interrupted. The buffer only receives output when exec succeeds.
   */
  public static int execCmdLine(final String procCmd, final String workingDir,
        StringBuffer output) throws IOException {
    final StringWriter out = new StringWriter();
    final BufferedWriter writer = new BufferedWriter(out);
    int retval = 0;
    try {
      retval = execCmdLine(procCmd, workingDir, writer);
      writer.flush();
      output.append(out.toString());
    } finally {
      writer.flush();
      writer.close();
    }
    return retval;
  }

  /**
   * Blocks until the process exits and both reader threads finish. The joins ensure the writer
   * holds all output before the caller flushes it.
   */
  private static int execCmdLine(final String procCmd, final String workingDir,
      final BufferedWriter output) throws IOException {
    Process process;

    if (workingDir != null) {
      final File f = new File(workingDir);
      process = Runtime.getRuntime().exec(procCmd, null, f);
    } else {
      process = Runtime.getRuntime().exec(procCmd);
    }

    // create error stream and output stream readers
    final StreamGobbler errorGobbler =
            new BufferedWriterStreamGobbler(process.getErrorStream(), output);
    // Both gobblers write to the same writer, so lines from stdout and stderr may interleave in
    // any order.
    final StreamGobbler outputGobbler =
            new BufferedWriterStreamGobbler(process.getInputStream(), output);

    // We launch the threads to handle the command line output.
    // We want two threads, each so that we can read from the process
    // without ever blocking.
    errorGobbler.start();
    outputGobbler.start();

    int status;
    try {
      // If the pipes are not drained, a chatty process can fill them and never exit. The gobblers
      // started above keep them drained.
      status = process.waitFor();

      // Wait for the threads to be done with their work.
      errorGobbler.join();
      outputGobbler.join();
    } catch (InterruptedException ie) {
      status = -1; // Bogus exit code
    }
    return status;
  }

  @SuppressWarnings({"UnusedDeclaration"})
  // This is little bit cleaner than List<String> since the caller doesn't have to
  // convert their command elements when they make their list.  They can pass into
  // this call String[] { "echo", "foo" }.
  public static String execCmdLine(final String[] procCmd)
          throws IOException {
    final StringWriter out = new StringWriter();
    final BufferedWriter writer = new BufferedWriter(out);
    try {
      Thread t = execCmdLine(procCmd, null, writer);

      try {
        t.join();
      } catch (InterruptedException e) {
        // nothing to do here.  we'll just do a best effort fetch at the output
      }
    } finally {
      writer.flush();
      writer.close();
    }
    return out.toString();
  }

  /**
   * Does not wait for the process. The returned thread ends after the process exits and all output
   * has been written, so callers must join it before reading the writer.
   */
  public static Thread execCmdLine(final String[] procCmd, final String workingDir,
      final BufferedWriter output) throws IOException {
    Process process;

    if (workingDir != null) {
      final File f = new File(workingDir);
      process = Runtime.getRuntime().exec(procCmd, null, f);
    } else {
      process = Runtime.getRuntime().exec(procCmd);
    }

    // create error stream and output stream readers
    final StreamGobbler errorGobbler =
            new BufferedWriterStreamGobbler(process.getErrorStream(), output);
    final StreamGobbler outputGobbler =
            new BufferedWriterStreamGobbler(process.getInputStream(), output);

    // We launch the threads to handle the command line output.
    // We want two threads, each so that we can read from the process
    // without ever blocking.
    errorGobbler.start();
    outputGobbler.start();

    final Thread t = new ThreadToHandleProcess(process, errorGobbler, outputGobbler);
    t.start();
    return t;
  }

  /**
   * Waits for a process whose stderr and stdout are drained by the given gobblers, then waits for
   * the gobblers and closes the streams. Returns the exit status, or -1 if interrupted.
   */
  public static int waitForProcess(final Process process, final InputStream errorStream, final InputStream outputStream,
      final StreamGobbler errorGobbler, final StreamGobbler outputGobbler) {
    int status;
    try {
      status = process.waitFor();
      errorGobbler.join();
      outputGobbler.join();
    } catch (InterruptedException ie) {
      process.destroy();
      status = -1;
    } finally {
      try {
        errorStream.close();
        outputStream.close();
      } catch (IOException ignored) {
      }
    }
    return status;
  }

  /**
   * Drains a started process's stdout and stderr into the two buffers, one line at a time, and
   * returns its exit status once it and both readers are done.
   */
  public static int getProcessOutput(final Process process, final StringBuffer stdOut, final StringBuffer errOut) {
    final StreamGobbler errorGobbler = new StringBufferStreamGobbler(process.getErrorStream(), errOut);
    final StreamGobbler outputGobbler = new StringBufferStreamGobbler(process.getInputStream(), stdOut);
    errorGobbler.start();
    outputGobbler.start();
    return waitForProcess(process, process.getErrorStream(), process.getInputStream(), errorGobbler, outputGobbler);
  }

  private static class StringBufferStreamGobbler extends StreamGobbler {
    private final StringBuffer _output;

    public StringBufferStreamGobbler(final InputStream is, final StringBuffer output) {
      super(is);
      _output = output;
    }

    @Override
    protected void handleLine(final String line) {
      _output.append(line).append('\n');
    }
  }

  /**
   * Waits for the process and its readers on a separate thread, then closes all three process
   * streams.
   */
  private static class ThreadToHandleProcess extends Thread {
    private final Process _process;
    private final StreamGobbler _errorGobbler;
    private final StreamGobbler _outputGobbler;

    @SuppressWarnings({"AccessStaticViaInstance"})
    public ThreadToHandleProcess(final Process process,
            final StreamGobbler errorGlobber, final StreamGobbler outputGlobber) {
      super("RuntimeExec Process Handler");
      _process = process;
      _errorGobbler = errorGlobber;
      _outputGobbler = outputGlobber;
    }

    @Override
    public void run() {
      super.run();
      try {
        _process.waitFor();

       // Wait for the threads to be done with their work.
       _errorGobbler.join();
       _outputGobbler.join();
      } catch (InterruptedException e) {
        // On interrupt the process is killed, so the gobblers see end of stream and finish.
        _process.destroy();
      } finally {
        try {
          _process.getInputStream().close();
          _process.getErrorStream().close();
          _process.getOutputStream().flush();
          _process.getOutputStream().close();
        } catch (IOException ignored) {
        }
      }
    }
  }

  /**
   * Writes each line with a CRLF ending on every platform, whatever the OS line separator is.
   * Write failures are printed and the line is dropped.
   */
  private static class BufferedWriterStreamGobbler extends StreamGobbler {
    private BufferedWriter _output;

    public BufferedWriterStreamGobbler(final InputStream is,
                                       final BufferedWriter output) {
      super(is);
      _output = output;
    }

    @Override
    protected void handleLine(final String line) {
      super.handleLine(line);
      try {
        _output.write(line);
        _output.write("\r\n");
      } catch (IOException ioe) {
        ioe.printStackTrace();
      }
    }
  }
}
