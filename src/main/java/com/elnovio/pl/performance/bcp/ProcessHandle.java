/*
 * Wraps an already started external process together with the gobblers and buffers that capture
 * its stderr and stdout. waitForProcess blocks through CmdLineUtil.waitForProcess and stores the
 * exit code. It then builds a text summary from the trimmed buffers and throws a RuntimeException
 * when the process failed. The buffers are read only after the wait returns.
 */
package com.elnovio.pl.performance.bcp;

import com.elnovio.commons.util.CmdLineUtil;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.pl.util.StreamGobbler;

import org.apache.commons.lang.StringUtils;

/**
 * ProcessHandle represents a running external process and a
 * command executed.
 */
public class ProcessHandle {

    /** The command executed. */
    private final String _command;
    /**
     * May be null; waitForProcess then skips waiting and returns an empty string, leaving _output
     * at 0.
     */
    private final Process _process;
    private final StreamGobbler _errorGobbler;
    private final StreamGobbler _outputGobbler;
    /**
     * Trimmed and read after the wait; any non-blank content counts as failure even when the exit
     * code is 0.
     */
    private final StringBuilder _stderrBuffer;
    private final StringBuilder _stdoutBuffer;
    private boolean _finished = false;
    /**
     * Exit code of the process, set by waitForProcess; it stays 0 until then.
     */
    private int _output;

    public ProcessHandle(String command,
                         Process  process,
                         StreamGobbler stderr,
                         StreamGobbler stdout,
                         StringBuilder stderrBuffer,
                         StringBuilder stdoutBuffer)
    {
        this._command = command;
        this._process = process;
        this._errorGobbler = stderr;
        this._outputGobbler = stdout;
        this._stderrBuffer = stderrBuffer;
        this._stdoutBuffer = stdoutBuffer;
    }

    /**
     * Waits for the process to finish, and throws an exception
     * if there was an error
     */
    public String finish(){
        // Delegates with no guard, so calling finish twice waits and checks the process twice.
        return waitForProcess();
    }

    public String waitForProcess(){
        final StringBuilder allOutput = new StringBuilder();

        if ( this._process != null ){
            //Wait until it is done
            this._output = CmdLineUtil.waitForProcess(  this._process ,
                            this._process.getErrorStream(),
                            this._process.getInputStream(),
                            this._errorGobbler,
                            this._outputGobbler);

            // Summary always starts with the command and exit code, e.g. "Process: cmd Output
            // code: 0"; the stdout and stderr sections are added only when non-blank.
            allOutput.append("Process: ").append(this._command).append(" Output code: ").append(this._output).append("\n");

            final String stdOutResult = this._stdoutBuffer.toString().trim();
            if (!StringUtils.isEmpty(stdOutResult)) {
                allOutput.append("Standard output: ").append(stdOutResult).append("\n");
                PLLoggerCategory.DATAGEN.debug("\nOutput stream for:\n" + this._command + " was: " + stdOutResult);
            }

            final String stdErrResult = this._stderrBuffer.toString().trim();
            if (!StringUtils.isEmpty(stdErrResult)) {
                allOutput.append("Error output: ").append(stdErrResult).append("\n");
            }

            //throw error with output
            if ( !StringUtils.isEmpty(stdErrResult) || this._output != 0 ) {
                // Reached when stderr is non-blank or the exit code is non-zero: exit 0 with a
                // warning on stderr throws, and so does exit 1 with an empty stderr. The summary
                // goes to System.err before the exception.
                PLLoggerCategory.DATAGEN.error( "\nError stream for:\n" + this._command + " was: " + stdErrResult );
                System.err.println(allOutput.toString());
                throw new RuntimeException(
                        "Process:\n" +
                        this._command + "\n" +
                        "Error code: " + this._output + "\n" +
                        "Error stream:\n" +
                        stdErrResult + "\n" +
                        "Output stream:\n" +
                        stdOutResult);
            }
        }

        return allOutput.toString();
    }

    /**
     * Returns the exit code, not any output text.
     */
    public int getOutput() {
        return _output;
    }

    public String getCommand() {
        return _command;
    }

    public Process getProcess() {
        return _process;
    }

    public StreamGobbler getErrorGobbler() {
        return _errorGobbler;
    }

    public StreamGobbler getOutputGobbler() {
        return _outputGobbler;
    }

    public StringBuilder getStderrBuffer() {
        return _stderrBuffer;
    }

    public StringBuilder getStdoutBuffer() {
        return _stdoutBuffer;
    }

    public boolean isFinished() {
        return _finished;
    }
}
