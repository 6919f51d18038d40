/*
 * Turns a changelist description into fixed flags and a reference number, and builds a web link
 * from the changelist number. The constructor keeps only the text before "Affected files" and
 * normalizes its line breaks. It then searches the lowercased text once for each reference pattern
 * and for each keyword, and stores every result in a final field. Equality and hashing use only
 * the changelist number, so two instances with different text but the same number are equal.
 */
package com.elnovio.testharness.multiapp.coverage;

import gw.pl.util.StaticInt;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PerforceChangelist {

  private static final String INTEGRATE = "integrate";
  private static final String MERGE = "merge";
  private static final String MERGEMERGE = "mergemerge";
  private static final String BEFORE_CHANGELIST = "http://perforce.example/";
  private static final String AFTER_CHANGELIST = "?ac=10";

  /**
   * After the prefix, allows any run of spaces, hyphens, underscores, colons, dots or question
   * marks before the captured digits. For example, lowercased "CC-1234" yields 1234 and "jira: 77"
   * yields 77.
   */
  private static final Pattern _ccPat = Pattern.compile("cc[ \\-_:\\.\\?]*(\\d+)");
  private static final Pattern _jiraPat = Pattern.compile("jira[ \\-_:\\.\\?]*(\\d+)");
  /**
   * The (?s) flag lets the reluctant group cross newlines, so it captures everything before the
   * first "Affected files". This is matched against the original text, before lowercasing, so the
   * marker is case-sensitive.
   */
  private static final Pattern _affectedFilesPat = Pattern.compile("(?s:(.*?))Affected files.*?");

  private final int _number;
  private final int _jiraNumber;
  private final boolean _jira;
  private final boolean _merge;
  private final boolean _integrate;
  private final boolean _mergemerge;
  private final String _contents;

  public PerforceChangelist(int number, String contents) {
    _number = number;

    final Matcher matchBody = _affectedFilesPat.matcher(contents);
    if (matchBody.find()) {
      // CRLF becomes LF before doubled newlines are collapsed, so a blank line written as \r\n\r\n
      // is reduced too.
      _contents = matchBody.group(1).replaceAll("\r\n", "\n").replaceAll("\n\n", "\n");
    } else {
      _contents = contents.replaceAll("\r\n", "\n").replaceAll("\n\n", "\n");
    }
    String contentsLowered = _contents.toLowerCase();

    Matcher matchCC = _ccPat.matcher(contentsLowered);
    boolean ccFound = matchCC.find();
    Matcher matchJira = _jiraPat.matcher(contentsLowered);
    boolean jiraFound = matchJira.find();

    // A "cc" reference wins over a "jira" reference when both appear. A digit run too large for an
    // int makes parseInt throw NumberFormatException from the constructor.
    if (ccFound) {
      _jira = true;
      _jiraNumber = Integer.parseInt(matchCC.group(1));
    } else if (jiraFound) {
      _jira = true;
      _jiraNumber = Integer.parseInt(matchJira.group(1));
    } else {
      _jira = false;
      _jiraNumber = StaticInt.get(-1);
    }

    // These are plain substring tests, so text containing "mergemerge" also sets _merge, and words
    // such as "merged" count as well.
    _merge = contentsLowered.contains(MERGE);
    _integrate = contentsLowered.contains(INTEGRATE);
    _mergemerge = contentsLowered.contains(MERGEMERGE);
  }

  @Override
  public String toString() {
    StringBuilder result = new StringBuilder(getWebLink());
    if (_jira) {
      result.append(" (jira)");
    }
    if (_merge) {
      result.append(" (merge)");
    }
    if (_integrate) {
      result.append(" (integrate)");
    }
    return result.toString();
  }

  public String getWebLink() {
    return BEFORE_CHANGELIST + _number + AFTER_CHANGELIST;
  }

  public boolean isMerge() {
    return _merge;
  }

  public boolean isIntegrate() {
    return _integrate;
  }

  public Integer getJiraNumber() {
    return _jiraNumber;
  }

  public boolean isJira() {
    return _jira;
  }

  public Integer getNumber() {
    return _number;
  }

  public String getContents() {
    return _contents;
  }

  public boolean isMergemerge() {
    return _mergemerge;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    PerforceChangelist that = (PerforceChangelist) o;

    // Only the changelist number is compared; _contents and the flags are ignored.
    return _number == that._number;
  }

  @Override
  public int hashCode() {
    return _number;
  }
}
