/*
 * Reads a suite file of comma-separated regular expressions, each prefixed with + to include or -
 * to exclude. It then filters a given list of perf action names against them. The path overload
 * opens a reader and delegates to the Reader version. That version collects every pattern first,
 * then keeps each action, in input order, that matches no exclusion and at least one inclusion. An
 * exclusion therefore always wins over an inclusion, and an action that matches nothing is
 * dropped.
 */
package com.elnovio.commons.performance.gmeter;

import gw.pl.util.FileUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

public class IndividualSuiteFileParser {
  public static String INCLUSION_OPERAND = "+";
  public static String EXCLUSION_OPERAND = "-";
  public static String BEGIN_COMMENT     = "#";

  public static String[] getTestsInSuite(String suiteFile, String[] allPerfActions) throws IOException {
    return getTestsInSuite(FileUtil.getFileReader(suiteFile), allPerfActions);
  }

  public static String[] getTestsInSuite(Reader suiteFile, String[] allPerfActions) throws IOException {
    BufferedReader suiteFileReader = new BufferedReader(suiteFile);

    String line;
    List suiteInclusionDefs = new ArrayList();
    List suiteExclusionDefs = new ArrayList();
    while ((line = suiteFileReader.readLine()) != null) {
      line = line.trim();
      // Everything from the first # onward is cut, so a pattern cannot contain #. A line holding
      // only a comment becomes empty and is skipped.
      int commentPos = line.indexOf(BEGIN_COMMENT);
      if (commentPos != -1) {
        line = line.substring(0, commentPos);
      }

      if (line.length() > 0) {
        // Commas split patterns, so a pattern cannot contain a comma. StringTokenizer yields no
        // empty tokens for doubled commas.
        StringTokenizer tokenizer = new StringTokenizer(line, ",");
        while (tokenizer.hasMoreTokens()) {
          String suiteDef = tokenizer.nextToken().trim();
          // Tokens are trimmed before the prefix test, and the part after the operand is trimmed too.
          if (suiteDef.startsWith(IndividualSuiteFileParser.INCLUSION_OPERAND)) {
            suiteDef = suiteDef.substring(IndividualSuiteFileParser.INCLUSION_OPERAND.length()).trim();
            suiteInclusionDefs.add(suiteDef);
          }
          else if (suiteDef.startsWith(IndividualSuiteFileParser.EXCLUSION_OPERAND)) {
            suiteDef = suiteDef.substring(IndividualSuiteFileParser.EXCLUSION_OPERAND.length()).trim();
            suiteExclusionDefs.add(suiteDef);
          }
          else {
            // One token without a leading + or - aborts the whole parse, so "Login.*" must be
            // written "+Login.*".
            throw new IllegalArgumentException("Expected a suite definition to start with " + IndividualSuiteFileParser.INCLUSION_OPERAND + " or " + IndividualSuiteFileParser.EXCLUSION_OPERAND + " or " + IndividualSuiteFileParser.BEGIN_COMMENT);
          }
        }
      }
    }

    // Results follow the order of allPerfActions, not the order of the patterns.
    List tests = new ArrayList();
    for (int i = 0; i < allPerfActions.length; i++) {
      String perfAction = allPerfActions[i];
      if (perfActionMatches(perfAction, suiteInclusionDefs, suiteExclusionDefs)) {
        tests.add(perfAction);
      }
    }

    return (String[]) tests.toArray(new String[tests.size()]);
  }

  private static boolean perfActionMatches(String perfAction, List suiteInclusionDefs, List suiteExclusionDefs) {
    for (Iterator iterator = suiteExclusionDefs.iterator(); iterator.hasNext();) {
      String suiteDef = (String) iterator.next();
      // String.matches needs the whole name to match, so "+Login" does not pick "LoginSearch";
      // "+Login.*" does.
      if (perfAction.matches(suiteDef)) {
        return false;
      }
    }
    for (Iterator iterator = suiteInclusionDefs.iterator(); iterator.hasNext();) {
      String suiteDef = (String) iterator.next();
      if (perfAction.matches(suiteDef)) {
        return true;
      }
    }
    return false;
  }
}
