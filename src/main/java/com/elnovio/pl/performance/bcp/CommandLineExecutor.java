/*
 * Base for running a command as a separate process. Subclasses pick the interpreter and pass its
 * argument array to runCommandArray, which starts the process in the given directory or the
 * current one. It then starts two gobbler threads that drain stdout and stderr into string
 * builders, and returns a ProcessHandle that bundles them. Subclasses append the success and
 * failure marker strings so that callers can look for them in the output.
 */
package com.elnovio.pl.performance.bcp;

import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.pl.util.StreamGobbler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.lang.StringUtils;

public abstract class CommandLineExecutor {
  public static final String COMMAND_SUCCESS = "command succeeded";
  public static final String COMMAND_FAILURE = "command failed";
  protected final String _command;
  protected final String _runDir;

  public CommandLineExecutor(final String command) {
    this._command = command;
    // With a null run directory, runCommandArray uses this JVM's working directory.
    this._runDir = null; // Same as current working dir
  }

  protected CommandLineExecutor(final String command, final String runDir) {
    this._command = command;
    this._runDir = runDir;
  }

  public abstract ProcessHandle executeCommand();

  protected ProcessHandle runCommandArray(final String[] commandArray) {
    Process process;
    try {
      if (this._runDir == null) {
        System.out.println("Running Command: " + StringUtils.join(commandArray, ','));
        process = Runtime.getRuntime().exec(commandArray);
      } else {
        System.out.println("Running Command: " + StringUtils.join(commandArray, ',') + " in working directory "
                + this._runDir);
        // A null environment makes the child inherit this JVM's environment variables.
        process = Runtime.getRuntime().exec(commandArray, null, new File(this._runDir));
      }
    } catch (IOException e) {
      e.printStackTrace();
      // Start-up failures, such as a missing interpreter, become unchecked exceptions.
      throw new RuntimeException("Couldn't exec command due to: " + e.getMessage(), e);
    }

    PLLoggerCategory.DATAGEN.debug("created process for: " + this._command);

    InputStream stderrStream = new UnsychronizedBufferedInputStream(process
            .getErrorStream());
    InputStream stdoutStream = new UnsychronizedBufferedInputStream(process.getInputStream());
    StringBuilder stdoutBuffer = new StringBuilder();
    StreamGobbler.StringBuilderStreamGobbler outputGobbler = new StreamGobbler.StringBuilderStreamGobbler(
            stdoutStream, stdoutBuffer);
    StringBuilder stderrBuffer = new StringBuilder();
    StreamGobbler.StringBuilderStreamGobbler errorGobbler = new StreamGobbler.StringBuilderStreamGobbler(
            stderrStream, stderrBuffer);
    // Each stream is drained on its own thread, so a process that fills one pipe is not stalled
    // while the other is read. The buffers keep filling after this method returns.
    outputGobbler.start();
    errorGobbler.start();

    return new ProcessHandle(this._command, process, errorGobbler, outputGobbler, stderrBuffer, stdoutBuffer);
  }
}
