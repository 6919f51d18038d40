/*
 * Base for server tests that run admin command-line scripts through the gosu launcher in the built
 * admin directory. A script name becomes a full command line with the server URL and, if absent, a
 * password. The line gets a platform-specific launcher prefix and runs with admin/bin as working
 * directory. Merged output is echoed to stdout and returned as a string.
 */
package com.elnovio.testharness;

import com.elnovio.pl.system.server.Version;

import gw.pl.util.FileUtil;
import gw.testharness.ContinuousOnlyTest;
import gw.testharness.DoNotRunInHarness;
import gw.testharness.ServerTest;
import gw.testharness.TestBase;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.output.TeeOutputStream;
import org.apache.commons.lang.SystemUtils;

@ServerTest
@DoNotRunInHarness
@ContinuousOnlyTest
public abstract class AbstractAdminToolsTest extends TestBase {

  protected String execScript(String script) {
    return execScript(script, false);
  }

  protected String execScript(String script, boolean debug) {
    String appCode = getTestEnvironment().getAppName();
    // The path has the form root/build/<appName>/admin/bin/, and the script name is appended to it
    // directly.
    String adminBin = getTestEnvironment().getRootDir() + "/build/" + appCode + "/admin/bin/";
    String commandLine = adminBin + script + " -server " + getServerURL();
    // The check looks at the whole script string, so a password passed among the script's
    // arguments suppresses the default.
    if (!script.contains("-password")) {
      commandLine = commandLine + " -password gw";
    }

    return execScriptWithCommandLine(debug, commandLine);
  }

  public String execScriptWithCommandLine(String commandLine) {
    return execScriptWithCommandLine(false, commandLine);
  }

  public String execScriptWithCommandLine(boolean debug, String commandLine) {
    String appCode = getTestEnvironment().getAppName();
    File adminBuildDir = new File(getTestEnvironment().getRootDir(), "build/" + appCode + "/admin");

    return execScriptWithCommandLine(adminBuildDir, debug, commandLine);
  }

  public static String execScriptWithCommandLine(File adminBuildDir, boolean debug, String commandLine) {
    String debugString = debug ? "debug" : "";
    // When debug is false this leaves a double space, which the whitespace split below collapses.
    if (SystemUtils.IS_OS_WINDOWS) {
      commandLine = "cmd /C gosu.cmd " + debugString + " " + commandLine;
    } else {
      commandLine = "./gosu " + debugString + " " + commandLine;
    }

    System.out.println("Executing Gosu program: " + commandLine);

    // Splitting on whitespace means any argument that contains a space, including in paths,
    // becomes several arguments.
    String[] commandLineSplit = commandLine.split("\\s+");
    // stderr is merged into stdout so one stream carries all output in order.
    ProcessBuilder pb = new ProcessBuilder(commandLineSplit)
      .directory(new File(adminBuildDir, "bin"))
      .redirectErrorStream(true);
    Process p;
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    try {
      p = pb.start();
      // The copy blocks until the process closes its output and then returns. The process's exit
      // status is not read.
      IOUtils.copy(p.getInputStream(), new TeeOutputStream(System.out, baos));
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
    // The bytes are decoded with the platform default charset.
    return new String(baos.toByteArray());
  }

  protected String getServerURL() {
    // The property name is "gw." + app code + ".url". If it is unset, this returns null and the
    // command line contains "-server null".
    return System.getProperty("gw." + Version.getAppCode() + ".url");
  }

  protected void print(String s) {
    System.out.println(s);
  }

  protected File[] buildClasspath(String subdir) {
    File jarsDir = new File(getTestEnvironment().getAdminToolsDir(), subdir);
    // listFiles returns null if the subdirectory does not exist. Only regular files ending in
    // ".jar" are returned, in no guaranteed order.
    return jarsDir.listFiles(new FileFilter() {
      @Override
      public boolean accept(File file) {
        return FileUtil.isFile(file) && file.getName().endsWith(".jar");
      }
    });
  }

  protected String buildClasspathAsString() {
    // This returns the running JVM's class path and is unrelated to the admin tools directory.
    return System.getProperty("java.class.path");
  }
}
