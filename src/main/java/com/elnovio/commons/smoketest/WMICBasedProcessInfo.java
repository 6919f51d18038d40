/*
 * Holds the command line, parent, process id and session id of one process, filled one line at a
 * time from wmic output in "Key=value" form through scan. A line that matches none of the known
 * prefixes is ignored. A parent id line starts a further wmic lookup for the parent, so the parent
 * chain is built while this object is being filled. isInitialized tells the parser when the record
 * is complete.
 */
package com.elnovio.commons.smoketest;

public class WMICBasedProcessInfo {
  private String _commandLine;
  private WMICBasedProcessInfo _parent;
  private Integer _pid;
  private Integer _sessionId;

  public String getCommandLine() {
    return _commandLine;
  }

  public WMICBasedProcessInfo getParent() {
    return _parent;
  }

  public Integer getPid() {
    return _pid;
  }

  public Integer getSessionId() {
    return _sessionId;
  }

  /**
   * True once the command line, PID and session id are all set. The parent is not part of this
   * check because it may stay null.
   */
  public boolean isInitialized() {
    return null != _commandLine
            && null != _pid
            && null != _sessionId;
  }

  public void scan(String aWMICOutputLine) {
    if (aWMICOutputLine.startsWith(WMICHelper.PREFIX_CMD)) {
      // Keeps the whole line, prefix included, so callers that use contains on it also see
      // "CommandLine=".
      _commandLine = aWMICOutputLine;
    } else if (aWMICOutputLine.startsWith(WMICHelper.PREFIX_PARENT)) {
      int parentPid = Integer
              .parseInt(aWMICOutputLine
                      .substring(WMICHelper.PREFIX_PARENT.length()));
      // Runs a separate wmic query straight away. The result is null off Windows or when no
      // process with that id exists.
      _parent = WMICHelper.getProcessInfoByPID(parentPid);
    } else if (aWMICOutputLine.startsWith(WMICHelper.PREFIX_PID)) {
      _pid = Integer.parseInt(aWMICOutputLine
              .substring(WMICHelper.PREFIX_PID.length()));
    } else if (aWMICOutputLine.startsWith(WMICHelper.PREFIX_SID)) {
      _sessionId = Integer.parseInt(aWMICOutputLine
              .substring(WMICHelper.PREFIX_SID.length()));
    }
  }
}
