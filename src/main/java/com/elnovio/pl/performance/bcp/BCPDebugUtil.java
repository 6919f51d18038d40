/*
 * Runs a database-specific error extractor over each line of BCP log files and joins the non-null
 * results, one per line, or returns null when none are found. The extractor is chosen on every
 * call from the static database type, Oracle or otherwise, so setDbType must be called before any
 * debug method.
 */
package com.elnovio.pl.performance.bcp;

import com.elnovio.pl.system.database.DBType;

import gw.pl.util.FileUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

public class BCPDebugUtil {

  public static String debugErrors(String line) { return getDebugUtil().debugErrors(line); }

  public static String debugFile(String fileName) throws IOException {
    System.out.println("Calling debugFile() on file " + fileName);
    BufferedReader r = null;
    String line;
    String retVal = null;
    try {
      r = new BufferedReader(FileUtil.getFileReader(fileName));
      while((line = r.readLine()) != null) {
        String errors = getDebugUtil().debugErrors(line);
        if (errors != null) {
          // The first result starts from an empty string and each result gets a trailing newline;
          // retVal stays null when no line yields errors.
          retVal = (retVal == null ? "" : retVal) + errors + "\n";
        }
      }
    } finally {
      if (r != null) {
        r.close();
      }
    }
    System.out.flush();
    return retVal;
  }

  public static String debugFiles(String resultDir) throws IOException {
    File dir = new File(resultDir);
    System.out.println("Calling debugFiles() on directory " + dir.getAbsolutePath());
    // Set up the filename filter to only get .log files
    String[] logFiles = dir.list(new FilenameFilter() {
      @Override
      public boolean accept(File dir, String name) {
        return name.endsWith(".log");
      }
    });
    String retVal = null;
    for(String logFile : logFiles) {
      String errors = debugFile(dir + File.separator + logFile);
      if (errors != null) {
        retVal = (retVal == null ? "" : retVal) + errors + "\n";
      }
    }
    System.out.flush();
    return retVal;
  }

  private static OracleBcpDebugUtil oraDebug = new OracleBcpDebugUtil();
  private static UnsupportedDbBcpDebugUtil otherDebug = new UnsupportedDbBcpDebugUtil();

  private  static DbBcpDebugUtil getDebugUtil() {
      // _dbType is null until setDbType is called, so this requires it to have been set.
      if(_dbType.isOracle()) {
          return oraDebug;
      } else {
          return otherDebug;
      }
  }

    private static DBType _dbType;

    public static void setDbType(DBType dbType){
        _dbType = dbType;

    }
}
