/*
 * Builds wmic.exe "process where" argument lists, runs them with ProcessBuilder, reads all of the
 * output lines and turns them into WMICBasedProcessInfo records. addInfosFromReader and
 * getProcessInfoByPID use the same parse: a "CommandLine=" line starts a record, and later lines
 * are scanned into it until it is complete. Most public entry points first check isWindows and
 * return null or do nothing elsewhere, but getProcessInfosBySession does not. Each parsed record
 * with a parent id starts a further wmic call for the parent.
 */
package com.elnovio.commons.smoketest;

import com.elnovio.logging.LoggerCategory;

import gw.util.StreamUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class WMICHelper {
  public static final String IE_NAME = "iexplore.exe";
  public static final String JAVA_NAME = "java.exe";
  public static final String PREFIX_CMD = "CommandLine=";

  public static final String PREFIX_PARENT = "ParentProcessId=";
  public static final String PREFIX_PID = "ProcessId=";
  public static final String PREFIX_SID = "SessionId=";
  public static final String SUBSTRING_SELENIUM_SERVER = "selenium-server.jar";
  public static final String WMIC_NAME = "wmic.exe";

  /**
   * Returns a new mutable list on each call, because every command builder appends its own where
   * clause and verb to it.
   */
  private static List<String> getCommonPrefix() {
    List<String> result = new ArrayList<String>();
    result.add(WMICHelper.WMIC_NAME);
    result.add("process");
    result.add("where");
    return result;
  }

  /**
   * With /VALUE, wmic prints each property as Key=value on its own line, and the prefix matching
   * in the parser depends on that layout.
   */
  private static void addCommonGetSuffix(List<String> args) {
    args.add("get");
    args.add("CommandLine,");
    args.add("ParentProcessId,");
    args.add("ProcessId,");
    args.add("SessionId");
    args.add("/VALUE");
  }

  private static List<String> getWMICProcessGetByNameCommand(
          String processName) {
    List<String> result = getCommonPrefix();
    result.add("Name=\"" + processName + "\"");
    addCommonGetSuffix(result);
    return result;
  }

  /**
   * The whole where clause is wrapped in parentheses. For example, name "java.exe" and session 1
   * give ( Name="java.exe" and SessionId=1 ). A null name gives only ( SessionId=1 ).
   */
  private static List<String> getWMICProcessGetByNameAndSessionCommand(
          String processName,
          Integer session) {
    List<String> result = getCommonPrefix();
    result.add("(");
    if (processName != null) {
      result.add("Name=\"" + processName + "\"");
      result.add("and");
    }
    result.add("SessionId=" + session);
    result.add(")");
    addCommonGetSuffix(result);
    return result;
  }

  private static List<String> getWMICProcessGetByPIDCommand(int pid) {
    List<String> result = getCommonPrefix();
    result.add("ProcessId=" + pid);
    addCommonGetSuffix(result);
    return result;
  }

  /**
   * pid must be non-null because toString is called on it.
   */
  private static List<String> getWMICProcessDeleteByPIDCommand(Integer pid) {
    List<String> result = getCommonPrefix();
    result.add("ProcessId=" + pid.toString());
    result.add("delete");
    return result;
  }

  /**
   * Merges stderr into stdout so a single reader receives all of the output. Returns null when the
   * process cannot be started, and drain treats that as empty output.
   */
  private static BufferedReader getWMICResults(List<String> command) {
    BufferedReader result = null;
    ProcessBuilder pb = new ProcessBuilder(command);
    pb.redirectErrorStream(true);
    Process p = null;
    try {
      p = pb.start();
    } catch (IOException e) {
      e.printStackTrace();
    }

    if (null != p) {
      result = new BufferedReader(
              StreamUtil.getInputStreamReader(p.getInputStream()));
    }
    return result;
  }

  /**
   * Reads until the end of the stream. An IOException leaves line null, which also ends the loop.
   * Closes the reader afterwards and returns an empty list for a null reader.
   */
  private static List<String> drain(BufferedReader reader) {
    List<String> result = new ArrayList<String>();
    boolean done = false;
    while (!done) {
      String line = null;
      try {
        if (null != reader) {
          line = reader.readLine();
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
      if (null != line) {
        result.add(line);
      } else {
        done = true;
      }
    }
    try {
      if (null != reader) {
        reader.close();
      }
    } catch (IOException e) {
      e.printStackTrace();
    }

    return result;
  }

  /**
   * Adds a record on the first line read after it became complete, which is the line after
   * SessionId in wmic's property order. A new "CommandLine=" line replaces a record that is not
   * yet complete, and that record is dropped.
   */
  private static void addInfosFromReader(List<WMICBasedProcessInfo> infos,
                                         BufferedReader reader) {
    List<String> lines = drain(reader);

    WMICBasedProcessInfo info = null;
    for (String line : lines) {
      if (line.startsWith("CommandLine=")) {
        info = new WMICBasedProcessInfo();
      }
      if (null != info) {
        if (!info.isInitialized()) {
          info.scan(line);
        } else {
          infos.add(info);
          info = null;
        }
      }
    }
  }

  private static List<WMICBasedProcessInfo> getProcessInfosByName(String name) {
    List<WMICBasedProcessInfo> result = new ArrayList<WMICBasedProcessInfo>();
    addInfosFromReader(result, getWMICResults(getWMICProcessGetByNameCommand(name)));
    return result;
  }

  private static List<WMICBasedProcessInfo>
  getProcessInfosByNameAndSession(String name, Integer session) {
    List<WMICBasedProcessInfo> result = new ArrayList<WMICBasedProcessInfo>();
    addInfosFromReader(result, getWMICResults(getWMICProcessGetByNameAndSessionCommand(name, session)));
    return result;
  }

  public static List<WMICBasedProcessInfo> getProcessInfosBySession(Integer session) {
    List<WMICBasedProcessInfo> result = new ArrayList<WMICBasedProcessInfo>();
    final List<String> wmicCommand = getWMICProcessGetByNameAndSessionCommand(null, session);
    addInfosFromReader(result, getWMICResults(wmicCommand));
    return result;
  }

  /**
   * Returns the first java.exe process whose command line contains both the selenium server jar
   * name and the given substring, or null if there is none.
   */
  private static WMICBasedProcessInfo getSeleniumRcInfo(String substring) {

    WMICBasedProcessInfo result = null;
    List<WMICBasedProcessInfo> infoList = getProcessInfosByName(JAVA_NAME);
    for (WMICBasedProcessInfo info : infoList) {
      if (info.getCommandLine().contains(SUBSTRING_SELENIUM_SERVER) && info.getCommandLine().contains(substring)) {
        result = info;
        break;
      }
    }
    return result;
  }

  /**
   * Uses the same parse as addInfosFromReader but stops at the first complete record. It returns
   * whatever record was started, even one that is only partly filled, or null when no
   * "CommandLine=" line appears.
   */
  public static WMICBasedProcessInfo getProcessInfoByPID(int pid) {
    WMICBasedProcessInfo result = null;

    if (isWindows()) {

      BufferedReader pout = getWMICResults(getWMICProcessGetByPIDCommand(pid));
      List<String> lines = drain(pout);

      for (String line : lines) {
        if (line.startsWith("CommandLine=")) {
          result = new WMICBasedProcessInfo();
        }
        if (null != result) {
          if (!result.isInitialized()) {
            result.scan(line);
          } else {
            break;
          }
        }
      }
    }

    return result;
  }

  private static boolean isWindows() {
    String os = System.getProperty("os.name");
    return (0 <= os.indexOf("Windows"));
  }

  public static WMICBasedProcessInfo getSeleniumProcessInfoByCommandSubstring(String commandSubstring) {
    WMICBasedProcessInfo result = null;

    if (isWindows()) {
      result = getSeleniumRcInfo(commandSubstring);
    }
    return result;
  }

  /**
   * Success is recognised only from a line containing "Deleting", and only then is a warning
   * logged. Other output is read and then discarded.
   */
  public static void killByPID(Integer pid) {
    if (isWindows()) {
      BufferedReader pout = getWMICResults(
              getWMICProcessDeleteByPIDCommand(pid));
      List<String> lines = drain(pout);
      for (String line : lines) {
        if (line.contains("Deleting")) {
          LoggerCategory.TEST.warn("killed Windows process with ProcessID=" + pid);
        }
      }
    }
  }

  /**
   * Kills the processes with the given name in the given session whose
   * parent process could not be found.
   */
  public static void killOrphanProcessesByNameAndSessionID(String name, Integer sid) {
    if (isWindows()) {
      // A null session id kills nothing, so this never reaches beyond one session.
      if (null != sid) {
        List<WMICBasedProcessInfo> infoList = getProcessInfosByNameAndSession(name, sid);
        for (WMICBasedProcessInfo info : infoList) {
          // A null parent means the ParentProcessId lookup found no running process.
          if (null == info.getParent()) {
            killByPID(info.getPid());
          }
        }
      }
    }
  }
}
