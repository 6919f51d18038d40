package com.elnovio.pl.performance.bcp;

public class CmdCommandExecutor extends CommandLineExecutor {
  /**
   * A value of 0 or less counts as success here. The CRLF line ends keep cmd's parsing of labels
   * and goto lines intact.
   */
  private static final String COMMAND_EXTRAS = "\r\nif %errorlevel% LEQ 0 goto success\r\necho "
          + CommandLineExecutor.COMMAND_FAILURE
          + "\r\n"
          + "goto exit\r\n"
          + ":success\r\n"
          + "echo "
          + CommandLineExecutor.COMMAND_SUCCESS + "\r\n" + ":exit\r\n" + "exit %errorlevel%\r\n";

  public CmdCommandExecutor(final String command, final String workingDir) {
    super(command
            // The echo statements emit "command succeeded" or "command
            // failed"; the caller interprets this to determine whether the
            // script completed successfully.
            // The exit statements pass the errorlevel of the last command run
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
