package com.elnovio.pl.performance.bcp;

public class CmdCommandExecutor extends CommandLineExecutor {
  /**
   * A value of 0 or less counts as success here. The check is joined to the command on one line,
   * as cmd /c runs a single line only.
   */
  private static final String COMMAND_EXTRAS = " & if errorlevel 1 (echo "
          + CommandLineExecutor.COMMAND_FAILURE
          + ") else (echo "
          + CommandLineExecutor.COMMAND_SUCCESS + ")";

  public CmdCommandExecutor(final String command, final String workingDir) {
    super(command
            // The echo statements emit "command succeeded" or "command
            // failed"; the caller interprets this to determine whether the
            // script completed successfully.
            // cmd's exit code passes the errorlevel of the last command run
            // up the chain, in case the caller wishes to get/deal with it.
            + COMMAND_EXTRAS, workingDir);
  }

  @Override
  public ProcessHandle executeCommand() {
    // cmd /c runs the command text and then ends, returning its exit code.
    String[] commandArray = new String[]{"cmd", "/c", this._command};
    return this.runCommandArray(commandArray);
  }
}
