/*
 * Ranks Java source files as candidates for new tests by combining coverage figures scraped from
 * report pages over HTTP with recent changelists read through the p4 command line. testRunTheTest
 * runs three stages: parseEmmaStatistics puts one FileLevelCoverageInfo per report page into the
 * shared _coverageDataMap, parseRecentChanges adds changelists per file, and findTestCandidates
 * scores every path and prints a tab-separated table sorted by score. A page that cannot be read
 * yields empty content, while a failing p4 call throws and ends the run.
 */
package com.elnovio.testharness.multiapp.coverage;

import com.elnovio.commons.util.CmdLineUtil;

import gw.api.system.server.Runlevel;
import gw.api.util.DateUtil;
import gw.api.util.StringUtil;
import gw.pl.util.StreamGobbler;
import gw.testharness.DoNotRunInHarness;
import gw.testharness.ProductType;
import gw.testharness.ProductUnderTest;
import gw.testharness.RunLevel;
import gw.testharness.ServerTest;
import gw.testharness.TestBase;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

@DoNotRunInHarness
@ProductUnderTest(ProductType.ALL)
@ServerTest
@RunLevel(Runlevel.NONE)
public class InterestingTestCoverageTest extends TestBase {

  private static final String _httpForEmma = "http://reports.example/UnitTestResults/emma/eng_bedrock_stable/";
  /**
   * Each name is joined with _filesSubDir and appended to _httpForEmma to form a listing page URL.
   */
  private static final String[] _subdirs = {"platform"};
  private static final String _filesSubDir = "/_files/";
  /**
   * Matches one text-file entry of a directory listing page; group 1 is the linked .html page
   * name, which listOfSubPages collects.
   */
  private static Pattern _subPagePat = Pattern.compile("<img src=\"\\/icons\\/text\\.gif\" alt=\"\\[TXT\\]\"> <a href=\"(\\w+\\.html)\">(\\w+)\\.html<\\/a>");
  /**
   * Heading that marks a report page broken down by class; processIndividualPage skips pages
   * lacking it.
   */
  private static final String _byClass = "COVERAGE BREAKDOWN BY CLASS AND METHOD";
  private CoverageDataMap _coverageDataMap = new CoverageDataMap();

  public InterestingTestCoverageTest(String name) {
    super(name);
  }

  /**
   * The two parse stages only add to _coverageDataMap and findTestCandidates reads it, so scoring
   * has to come last.
   */
  public void testRunTheTest() {
    parseEmmaStatistics();
    parseRecentChanges();
    findTestCandidates();
  }

  /**
   * Scores each path that has coverage, then prints rows in descending score order.
   */
  private void findTestCandidates() {
    Collection<JavaClassPath> paths = _coverageDataMap.getClassPaths();
    for (JavaClassPath javaClassPath : paths) {
      FileLevelCoverageInfo coverageInfo = _coverageDataMap.getCoverageInfos(javaClassPath);
      if (coverageInfo == null) {
        continue;
        // we don't have any coverage for it so we cannot finish the formula.
      }

      // The base score grows with uncovered code: the square of the missing method percentage,
      // plus 20 per uncovered block and 50 per uncovered method. For example 80% methods, 90 of
      // 100 blocks and 8 of 10 methods give 400 + 200 + 100 = 700.
      int levelPct = coverageInfo.getMethodLevelPct();
      int baseScore = (100 - levelPct) * (100 - levelPct);
      baseScore += 20 * (coverageInfo.getBlockLevelTotal() - coverageInfo.getBlockLevelCovered());
      baseScore += 50 * (coverageInfo.getMethodLevelTotal() - coverageInfo.getMethodLevelCovered());


      ArrayList<PerforceChangelist> changeLists = _coverageDataMap.getChangeLists(javaClassPath);
      // extraFactor is a percentage multiplier starting at 100. Each changelist adds 20, an isJira
      // change adds 500 more, a change that is neither merge nor integrate adds 200, and an
      // integrate adds 40; a merge that is not an integrate adds nothing beyond those.
      int extraFactor = 100;
      if (changeLists != null) {
        for (PerforceChangelist changeList : changeLists) {
          extraFactor += 20;
          if (changeList.isJira()) {
            extraFactor += 500;
          }

          boolean isMerge = changeList.isMerge();
          boolean isIntegrate = changeList.isIntegrate();
          if (!isMerge && !isIntegrate) {
            extraFactor += 200; // a direct change, neither a merge nor an integration
            continue;
          }
          if (isIntegrate) {
            extraFactor += 40;
          }
        }
      }
      extraFactor += javaClassPath.getMergeCount();

      String fullName = javaClassPath.getFullPath();
      // These name checks ignore case; the studio check below is case-sensitive and quarters the
      // factor with integer division after all other adjustments.
      if (StringUtil.containsIgnoreCase(fullName, "Impl")) {
        extraFactor += 300;
      }
      if (StringUtil.containsIgnoreCase(fullName, "Util")) {
        extraFactor += 200;
      }
      if (StringUtil.containsIgnoreCase(fullName, "View")) {
        extraFactor -= 100;
      }
      if (javaClassPath.getFullPath().contains("studio")) {
        extraFactor /= 4;
      }

      // Continuing the example, one direct change gives 100 + 20 + 200 = 320, three merge-merge
      // counts give 323 and Impl in the name gives 623, so the total is 700 * 623 / 100 = 4361.
      int totalScore = baseScore * extraFactor / 100;
      javaClassPath.setScore(totalScore);
    }

    ArrayList<JavaClassPath> unsortedPaths = new ArrayList<JavaClassPath>();
    unsortedPaths.addAll(paths);
    JavaClassPath[] javaClassPaths = unsortedPaths.toArray(new JavaClassPath[unsortedPaths.size()]);
    Arrays.sort(javaClassPaths, new Comparator<JavaClassPath>() {
      @Override
      public int compare(JavaClassPath o1, JavaClassPath o2) {
        int score1 = o1.getScore();
        int score2 = o2.getScore();
        return Integer.valueOf(score2).compareTo(score1);
      }
    });
    // MergeMerge is the path's merge count and Emma is the report page URL, or notfound when the
    // path has no coverage.
    System.out.println("File\tScore\tClass%\tMethod%\tChangeCount\tJiraCount\tMergeMerge\tEmma");
    for (JavaClassPath javaClassPath : javaClassPaths) {
      int score = javaClassPath.getScore();
      if (score > 0) {
        String fullPath = javaClassPath.getFullPath();
        System.out.print(fullPath);
        System.out.print("\t" + score);

        FileLevelCoverageInfo fileCoverageInfo = _coverageDataMap.getCoverageInfos(javaClassPath);
        if (fileCoverageInfo != null) {
          System.out.print("\t" + fileCoverageInfo.getClassLevelPct() + "%\t" + fileCoverageInfo.getMethodLevelPct() + "%");
        } else {
          System.out.print("\t0%\t0%");
        }
        ArrayList<PerforceChangelist> changeLists = _coverageDataMap.getChangeLists(javaClassPath);
        if (changeLists != null) {
          System.out.print("\t" + changeLists.size());
        } else {
          System.out.print("\t0");
        }

        int jiraCount = _coverageDataMap.getJiraCount(javaClassPath);
        System.out.print("\t" + jiraCount);

        int mergeCount = javaClassPath.getMergeCount();
        System.out.print("\t" + mergeCount);

        if (fileCoverageInfo != null) {
          System.out.print("\t" + fileCoverageInfo.getSourceUrl());
        } else {
          System.out.print("\tnotfound");
        }
        System.out.println();
      }
    }
  }

  /**
   * Reads one line of p4 changes output; only group 1, the first digit run after Change, is used,
   * as the change number.
   */
  private static Pattern _p4ChangeNum = Pattern.compile("Change.*?(\\d+).*?on.*?(\\d+)\\/(\\d+)\\/(\\d+)");
  private static final String _p4ChangesFromDateStart = "p4 changes ";
  private static final String _p4ChangesFromDateEnd = ",@now";
  private static final String _p4Describe = "p4 describe -s ";

  private void parseRecentChanges() {
    System.out.println("parseRecentChanges");
    Date today = DateUtil.currentDate();
    Date pastDate = DateUtil.addDays(today, -66);
    String pastDateString = "@" + DateUtil.getYear(pastDate) + "/" + DateUtil.getMonth(pastDate) + "/" + DateUtil.getDayOfMonth(pastDate);
    String changeListCommand = _p4ChangesFromDateStart + pastDateString + _p4ChangesFromDateEnd;
    System.out.println(changeListCommand);
    StringBuilder changeLists = executeP4Command(changeListCommand);
    processChangeLists(changeLists);
  }

  /**
   * For each subdirectory, fetches its listing page, collects the .html report pages linked from
   * it and parses each one into the coverage map.
   */
  private void parseEmmaStatistics() {
    System.out.println("parseEmmaStatistics");
    for (String subdir : _subdirs) {
      String fullSubDir = subdir + _filesSubDir;
      String urlName = _httpForEmma + fullSubDir;
      URL urlForName = getUrlForName(urlName);
      String pageContent = slurpURL(urlForName);
      List<String> listOfPages = listOfSubPages(pageContent);

      accumulateCoverageData(listOfPages, fullSubDir);
    }
  }

  /**
   * Anchored at the start: a change number followed by " by ", which is how a changelist header
   * begins once its leading "Change " has been split off.
   */
  private static Pattern _p4ChangeList = Pattern.compile("\\A(\\d+) by (?s:.*?)");

  /**
   * Collects change numbers line by line and runs p4 describe -s on them in batches: once the
   * space-separated list passes 200 characters it is described and reset, and any remainder is
   * described after the loop.
   */
  private void processChangeLists(StringBuilder changeLists) {
    StringTokenizer tokenizer = new StringTokenizer(changeLists.toString(), "\r\n");
    StringBuilder allChanges = new StringBuilder();
    while (tokenizer.hasMoreTokens()) {
      String token = tokenizer.nextToken();
      Matcher matcher = _p4ChangeNum.matcher(token);
      matcher.find();
      int changeNum = Integer.parseInt(matcher.group(1));
      allChanges.append(" ").append(changeNum);
      if (allChanges.length() > 200) { // describe the changes in batches
        StringBuilder changesDescription = executeP4Command(_p4Describe + allChanges.toString());
        allChanges = new StringBuilder();
        processChanges(changesDescription);
        System.gc();
      }
    }
    if (allChanges.length() > 0) {
      StringBuilder changesDescription = executeP4Command(_p4Describe + allChanges.toString());
      processChanges(changesDescription);
    }
  }

  /**
   * Splitting on "Change " also cuts descriptions that merely contain that word, so pieces that do
   * not start like a header are glued back onto the previous piece with the separator restored.
   * Text before the first header is dropped, since lastString is still empty then.
   */
  private void processChanges(StringBuilder changesDesc) {
    String[] changeStrings = changesDesc.toString().split("Change ");
    ArrayList<String> correctedStrings = new ArrayList<String>();
    StringBuilder lastString = new StringBuilder();
    for (String changeString : changeStrings) {
      if (changeString.matches(_p4ChangeList.pattern())) {
        // start of new change list
        if (lastString.length() > 0) {
          correctedStrings.add(lastString.toString());
        }
        lastString = new StringBuilder(changeString);
      } else {
        if (lastString.length() > 0) { // lastString.length() == 0 means skip
          lastString.append("Change ").append(changeString);
        }
      }
    }
    if (lastString.length() > 0) {
      correctedStrings.add(lastString.toString());
    }
    // Each rebuilt block becomes a PerforceChangelist from its number and full text, and its lines
    // are scanned for file entries.
    for (String correctedString : correctedStrings) {
      Matcher changeListMatcher = _p4ChangeList.matcher(correctedString);
      if (changeListMatcher.find()) {
        String changeNumber = changeListMatcher.group(1);

        PerforceChangelist perforceChangelist = new PerforceChangelist(Integer.parseInt(changeNumber), correctedString);

        StringTokenizer changeTokenizer = new StringTokenizer(correctedString, "\r\n");
        while (changeTokenizer.hasMoreTokens()) {
          String changeToken = changeTokenizer.nextToken();
          // A line counts as a file entry only if it has both /src/ and #; the part between
          // becomes a dotted name, so a line ending in /src/com/a/Foo.java#3 edit gives
          // com.a.Foo.java.
          int srcIndex = StringUtils.indexOf(changeToken.toLowerCase(), "/src/");
          int poundIndex = StringUtils.indexOf(changeToken.toLowerCase(), "#");

          if (srcIndex != -1 && poundIndex != -1) {
            String filePath = changeToken.substring(srcIndex + 5, poundIndex);
            filePath = filePath.replaceAll("\\/", ".");
            filePath = filePath.replaceAll("\\\\", ".");
            if (!filePath.endsWith(".java")) {
              continue; // only java files
            }
            JavaClassPath javaClassPath = JavaClassPath.getInstanceForName(filePath);
            // Merge-merge changelists are only counted on the path through incrementMergeCount and
            // never stored in the map, so they reach the score only through getMergeCount.
            boolean mergemerge = perforceChangelist.isMergemerge();
            if (mergemerge) {
              javaClassPath.incrementMergeCount();
            } else {
              _coverageDataMap.addChangelist(javaClassPath, perforceChangelist);
            }
          }
        }
      } else {
        System.out.println("Not recognized as a changelist: ' " + correctedString + " '");
      }
    }
  }

  /**
   * Returns the command's standard output; a non-zero exit code throws IllegalArgumentException
   * carrying the output, and an IOException is rethrown wrapped in RuntimeException.
   */
  private StringBuilder executeP4Command(String command) {
    try {
      StringBuffer stdOut = new StringBuffer();
      int processResult = CmdLineUtil.execCmdLine(command, null, stdOut);
      if (processResult != 0) {
        throw new IllegalArgumentException("could not execute command '" + command + "' process result: " + processResult + " output = " + stdOut.toString());
      }
      return new StringBuilder(stdOut.toString());
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  private void accumulateCoverageData(List<String> listOfPages, String subdir) {
    for (String pageName : listOfPages) {
      String fullPageName = _httpForEmma + subdir + pageName;
      URL pageUrl = getUrlForName(fullPageName);
      processIndividualPage(pageUrl);
    }
  }

  /**
   * On a malformed name, prints the stack trace and returns null instead of throwing.
   */
  private static URL getUrlForName(String fullPageName) {
    URL pageUrl = null;
    try {
      pageUrl = new URL(fullPageName);
    } catch (MalformedURLException e) {
      e.printStackTrace();
    }
    return pageUrl;
  }

  // Patterns for the package name, the file coverage row and the class coverage rows of an emma report page.
  private static Pattern _packagePat = Pattern.compile("all classes.*?html\">([a-zA-Z0-9.]+)<");
  /**
   * Groups 2 to 10 are percentage, covered and total for class, method and block coverage in that
   * order, matching the setters in processIndividualPage; group 1 is the .java file name.
   */
  private static Pattern _fileCovPat = Pattern.compile("<TD.*?>([a-zA-Z0-9_]+.java)<\\/TD>.*?<TD.*?>(\\d+).*?\\((\\d+)\\/(\\d+)\\).*?<\\/TD><TD.*?>(\\d+).*?\\((\\d+)\\/(\\d+)\\).*?<\\/TD><TD.*?>(\\d+).*?\\((\\d+)\\/(\\d+)\\).*?<\\/TD>");
  /**
   * Same ten-group layout as _fileCovPat, but for rows whose first cell starts with class; the
   * name may contain $ as nested class names do.
   */
  private static Pattern _classCovPat = Pattern.compile("<TD CLASS=\"f\">class.*?<A HREF.*?>([a-zA-Z0-9_$]+)<\\/A>.*?<\\/TD>.*?<TD.*?>(\\d+).*?\\((\\d+)\\/(\\d+)\\).*?<\\/TD><TD.*?>(\\d+).*?\\((\\d+)\\/(\\d+)\\).*?<\\/TD><TD.*?>(\\d+).*?\\((\\d+)\\/(\\d+)\\).*?<\\/TD>.*?");

  /**
   * Turns one report page into a FileLevelCoverageInfo with one ClassLevelCoverageInfo per class
   * row. Pages missing the heading, the package link or a file row add nothing.
   */
  private void processIndividualPage(URL pageUrl) {
    String pageContents = slurpURL(pageUrl);
    if (pageContents.indexOf(_byClass) == -1) { // only process the pages broken down by class
      return;
    }
    Matcher packageMat = matchPackage(pageContents);
    if (findPackage(packageMat)) {
      String packageName = packageMat.group(1);
      Matcher fileCovMat = matchFileCoverage(pageContents); // <TD CLASS="n">IsDateAfterRuleImpl.java</TD>
      if (findFileCoverage(fileCovMat)) { // only the first file coverage block is used
        String fileName = fileCovMat.group(1);
        // The key joins package and file name, so com.a with Foo.java gives com.a.Foo.java, the
        // same form processChanges builds from file paths.
        JavaClassPath javaClassPath = JavaClassPath.getInstanceForName(packageName + "." + fileName);
        FileLevelCoverageInfo fileLevelCoverageInfo = new FileLevelCoverageInfo(fileName, packageName, javaClassPath, pageUrl);
        fileLevelCoverageInfo.setClassLevelPct(Integer.parseInt(fileCovMat.group(2)));
        fileLevelCoverageInfo.setClassLevelCovered(Integer.parseInt(fileCovMat.group(3)));
        fileLevelCoverageInfo.setClassLevelTotal(Integer.parseInt(fileCovMat.group(4)));
        fileLevelCoverageInfo.setMethodLevelPct(Integer.parseInt(fileCovMat.group(5)));
        fileLevelCoverageInfo.setMethodLevelCovered(Integer.parseInt(fileCovMat.group(6)));
        fileLevelCoverageInfo.setMethodLevelTotal(Integer.parseInt(fileCovMat.group(7)));
        fileLevelCoverageInfo.setBlockLevelPct(Integer.parseInt(fileCovMat.group(8)));
        fileLevelCoverageInfo.setBlockLevelCovered(Integer.parseInt(fileCovMat.group(9)));
        fileLevelCoverageInfo.setBlockLevelTotal(Integer.parseInt(fileCovMat.group(10)));

        Matcher classMat = matchClassCoverage(pageContents); // classes
        while (findClassCoverage(classMat)) {
          String className = classMat.group(1);
          ClassLevelCoverageInfo classLevelCoverageInfo = new ClassLevelCoverageInfo(className, pageUrl);
          classLevelCoverageInfo.setClassLevelPct(Integer.parseInt(classMat.group(2)));
          classLevelCoverageInfo.setClassLevelCovered(Integer.parseInt(classMat.group(3)));
          classLevelCoverageInfo.setClassLevelTotal(Integer.parseInt(classMat.group(4)));
          classLevelCoverageInfo.setMethodLevelPct(Integer.parseInt(classMat.group(5)));
          classLevelCoverageInfo.setMethodLevelCovered(Integer.parseInt(classMat.group(6)));
          classLevelCoverageInfo.setMethodLevelTotal(Integer.parseInt(classMat.group(7)));
          classLevelCoverageInfo.setBlockLevelPct(Integer.parseInt(classMat.group(8)));
          classLevelCoverageInfo.setBlockLevelCovered(Integer.parseInt(classMat.group(9)));
          classLevelCoverageInfo.setBlockLevelTotal(Integer.parseInt(classMat.group(10)));

          fileLevelCoverageInfo.addClass(classLevelCoverageInfo);
        }
        // A later page for the same path replaces the earlier entry; the replacement is only
        // logged with both URLs.
        FileLevelCoverageInfo oldCoverageInfo = _coverageDataMap.setCoverageInfo(javaClassPath, fileLevelCoverageInfo);
        if (oldCoverageInfo != null) {
          System.out.println("found existing coverage info for: " + oldCoverageInfo.getJavaClassPath().getFullPath() + " new url: " + pageUrl + " old url: " + oldCoverageInfo.getSourceUrl());
        }
      }
    }
  }

  private boolean findClassCoverage(Matcher classMat) {
    return classMat.find();
  }

  private boolean findFileCoverage(Matcher fileCovMat) {
    return fileCovMat.find();
  }

  private boolean findPackage(Matcher packageMat) {
    return packageMat.find();
  }

  private Matcher matchFileCoverage(String pageContents) {
    return _fileCovPat.matcher(pageContents);
  }

  private Matcher matchClassCoverage(String pageContents) {
    return _classCovPat.matcher(pageContents);
  }

  private Matcher matchPackage(String pageContents) {
    return _packagePat.matcher(pageContents);
  }

  private static List<String> listOfSubPages(String page) {
    Matcher matcher = _subPagePat.matcher(page);
    ArrayList<String> result = new ArrayList<String>();
    while (matcher.find()) {
      result.add(matcher.group(1));
    }
    return result;
  }

  /**
   * Reads the whole response into a string; on an IOException it prints the stack trace and
   * returns an empty string, which processIndividualPage treats as a page without the heading and
   * listOfSubPages as a page with no links.
   */
  private static String slurpURL(URL url) {
    try {
      InputStream urlStream = url.openStream();
      return StreamGobbler.convertInputStreamToString(urlStream);
    } catch (IOException e) {
      e.printStackTrace();
    }
    return "";
  }
}
