// Stand-in for the platform's shell helper: runs a command line in the system shell and gives back its output.
package gw.util;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

public class Shell {
  /** Runs the command (sh -c, or cmd /c on Windows) and gives its standard output and error, once it ends. */
  public static String exec(String command) {
    boolean windows = System.getProperty("os.name").toLowerCase().startsWith("windows");
    ProcessBuilder builder = windows ? new ProcessBuilder("cmd", "/c", command) : new ProcessBuilder("sh", "-c", command);
    try {
      Process process = builder.redirectErrorStream(true).start();
      process.getOutputStream().close();
      String output;
      try (InputStream in = process.getInputStream()) {
        output = new String(in.readAllBytes(), Charset.defaultCharset());
      }
      // Exit code ignored; the platform's Shell throws on nonzero exit.
      process.waitFor();
      return output;
    } catch (IOException e) {
      throw new RuntimeException("Could not run " + command, e);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      throw new RuntimeException("Interrupted while running " + command, e);
    }
  }
}
