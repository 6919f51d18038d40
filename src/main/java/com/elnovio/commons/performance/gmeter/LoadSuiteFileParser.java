/*
 * Parses a load suite file in which each non-comment line gives a script name and an integer
 * percentage separated by spaces. It returns them as LoadScript pairs in file order. Both public
 * overloads wrap their input in a BufferedReader and use the package-private parser.
 */
package com.elnovio.commons.performance.gmeter;

import gw.pl.util.FileUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class LoadSuiteFileParser {
  public static String BEGIN_COMMENT = "#";

  /**
   * Pairs a script name with its percentage share of the load.
   */
  public static class LoadScript {
    private String _test;
    private int _percentage;

    public LoadScript(String test, int percentage) {
      _test = test;
      _percentage = percentage;
    }

    public String getScriptName() {
      return _test;
    }

    public int getPercentage() {
      return _percentage;
    }
  }

  public static LoadScript[] getTestsInSuite(String suiteFile) throws IOException {
    return getTestsInSuite(new BufferedReader(FileUtil.getFileReader(suiteFile)));
  }

  public static LoadScript[] getTestsInSuite(Reader suiteFile) throws IOException {
    return getTestsInSuite(new BufferedReader(suiteFile));
  }

  static LoadScript[] getTestsInSuite(BufferedReader suiteFile) throws IOException {
    String line;
    List loadScripts = new ArrayList();
    while ((line = suiteFile.readLine()) != null) {
      line = line.trim();
      // Text from # onward is ignored, and lines left empty are skipped.
      int commentPos = line.indexOf(BEGIN_COMMENT);
      if (commentPos != -1) {
        line = line.substring(0, commentPos);
      }

      if (line.length() > 0) {
        // Only the first two tokens are read, e.g. "SearchClaim 25" gives ("SearchClaim", 25). A
        // single-token line throws NoSuchElementException and a non-numeric percentage throws
        // NumberFormatException. Percentages are not checked against any total.
        StringTokenizer tokenizer = new StringTokenizer(line, " ");
        String test = tokenizer.nextToken();
        int percentage = Integer.parseInt(tokenizer.nextToken());
        LoadScript loadScript = new LoadScript(test, percentage);
        loadScripts.add(loadScript);
      }
    }

    return (LoadScript[]) loadScripts.toArray(new LoadScript[loadScripts.size()]);
  }
}
