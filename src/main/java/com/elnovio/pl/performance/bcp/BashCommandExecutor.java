package com.elnovio.pl.performance.bcp;

public class BashCommandExecutor extends CommandLineExecutor {
  // The echo statements emit "command succeeded" or "command failed"; the
  // caller
  // interprets this to determine whether the script completed successfully.
  // The exit statements pass the errorlevel of the last command run up the
  // chain, in case the caller wishes to get/deal with it.
  private static final String COMMAND_EXTRAS = "\n" + "if [ \"$?\" != \"0\" ]; then\n" + "\techo "
          + COMMAND_FAILURE + "; exit $?;\n" + "\telse echo " + COMMAND_SUCCESS + ";\n" + "fi\n" + "exit $?\n";

  public BashCommandExecutor(final String command, final String workingDir) {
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
    // bash -c runs the whole multi-line string, trailer included, as a single script.
    String[] commandArray = new String[]{"bash", "-c", this._command};
    return this.runCommandArray(commandArray);
  }

}
