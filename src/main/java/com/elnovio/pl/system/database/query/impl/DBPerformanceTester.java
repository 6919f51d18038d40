/*
 * A command-line JDBC benchmark that builds, fills and times test tables. main reads the options,
 * sets any system properties, loads the SQL Server and Oracle drivers where present, and sets
 * _dbType from the driver that accepts the URL; the SQL builders below branch on _dbType. With
 * -generateDDL N it drops and recreates three tables, loads N parent rows over three threads, each
 * with its own connection, and then builds indexes, printing each phase's time. Without it, it
 * opens and then closes 400 connections. The doAbsoRun methods time paged reads through
 * executeTime, which runs a MyRun repeatedly and prints a trimmed average.
 */
package com.elnovio.pl.system.database.query.impl;

import com.elnovio.commons.profiler.Profiler;

import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;

import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.JDBCType;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.StringTokenizer;

import org.apache.commons.cli.BasicParser;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.lang.StringUtils;

public class DBPerformanceTester
{
  /**
   * Set by main from the driver class name. Its default of 0 equals ORACLE_TYPE, so a driver
   * matching neither name leaves the Oracle SQL paths in effect.
   */
  public static int _dbType;
  final static int ORACLE_TYPE = 0;
  final static int SQL_SERVER_TYPE = 2;
  private static final Option HELP_OPT;
  private static final Option JDBC_URL_OPT;
  private static final Option GENERATE_DDL;
  private static final Option JAVA_OPT;
  static Options _options;

  /**
   * OptionBuilder keeps static state: each withX/hasArg call configures the next create(...),
   * which builds the option and resets the builder. Each group must stay together and end in its
   * own create call.
   */
  static
  {
    OptionBuilder.withDescription("print this message");
    HELP_OPT = OptionBuilder.create("help");
    OptionBuilder.withArgName("url");
    OptionBuilder.hasArg();
    OptionBuilder.withDescription("url for JDBC driver (e.g. '-url jdbc:microsoft:sqlserver://localhost:1433;SelectMethod=cursor;DatabaseName=gw;User=sa'");
    JDBC_URL_OPT = OptionBuilder.create("url");
    OptionBuilder.withArgName("generateDDL");
    OptionBuilder.hasArg();
    OptionBuilder.withDescription("Number of rows to populate tables with");
    // main parses this argument with Integer.parseInt as the number of parent rows to load.
    GENERATE_DDL = OptionBuilder.create("generateDDL");
    OptionBuilder.withArgName("name=value");
    OptionBuilder.hasArg();
    OptionBuilder.withDescription("set a system property (e.g. '-D javax.net.ssl.trustStore=C:/cmd-tools/lib/keystore')");
    // May be given more than once; main splits each value into a name and a value and sets it as a
    // system property.
    JAVA_OPT = OptionBuilder.create("D");
  }

  /**
   * With ignoreErrors set, only an SQLException from execute is swallowed; a failure in
   * createStatement still propagates. The statement is closed in both cases.
   */
  private static void executeSQL(Connection connection, String sql, boolean ignoreErrors) throws SQLException
  {
    try (Statement s = connection.createStatement())
    {
      System.out.println("executing " + sql);
      try
      {
        s.execute(sql);
      }
      catch (SQLException e)
      {
        if (!ignoreErrors)
        {
          throw e;
        }
      }
    }
  }

  /**
   * The inner filter keeps rownum <= startRow + numRows and the outer filter drops the first
   * startRow rows. For example, startRow 100 and numRows 100 give rows 101 to 200 of the original
   * query.
   */
  private static String wrapRangeForOracle(String sql, int startRow, int numRows)
  {
    StringBuilder pagingSelect = new StringBuilder(sql.length() + 100);
    pagingSelect.append("SELECT * FROM ( select row_.*, rownum rownum_ from ( ");
    pagingSelect.append(sql);
    pagingSelect.append(" ) row_ WHERE rownum <= ").append(startRow + numRows).append(") WHERE rownum_ > ").append(startRow);
    return pagingSelect.toString();
  }

  /**
   * The tables are dropped first, so each run starts empty. For Oracle, replaceAll turns
   * "varchar(1024)" into "varchar2(1024)".
   */
  static void generateTables(Connection connection) throws SQLException
  {
    String sql;
    dropTables(connection);
    sql = "CREATE TABLE CCPTST_TL1 (id integer, display varchar(1024), displayIndx varchar(1024))";
    if (_dbType == ORACLE_TYPE)
    {
      sql = sql.replaceAll("varchar", "varchar2");
    }
    executeSQL(connection, sql, false);

    sql = "CREATE TABLE CCPTST_CURSOR_PERF (id integer, string varchar(1024), strwindx varchar(1024), tl integer, badint integer, badintindx integer)";
    if (_dbType == ORACLE_TYPE)
    {
      sql = sql.replaceAll("varchar", "varchar2");
    }
    executeSQL(connection, sql, false);

    sql = "CREATE TABLE CCPTST_CURSOR_PERF_KID (id integer, parent integer, string varchar(1024), strwindx varchar(1024))";
    if (_dbType == ORACLE_TYPE)
    {
      sql = sql.replaceAll("varchar", "varchar2");
    }
    executeSQL(connection, sql, false);
  }


  /**
   * main calls this after loadData, so the bulk inserts run against unindexed tables. Index
   * creation is not ignoreErrors, so an index that already exists throws.
   */
  private static void createIndexes(Connection connection) throws SQLException
  {
    String sql = "CREATE INDEX TL1_KeyIdx ON CCPTST_TL1 (id)";
    executeSQL(connection, sql, false);
    sql = "CREATE INDEX TL1_displayIdx ON CCPTST_TL1 (displayIndx)";
    executeSQL(connection, sql, false);
    sql = "CREATE INDEX keyIndx ON CCPTST_CURSOR_PERF (id)";
    executeSQL(connection, sql, false);
    sql = "CREATE INDEX strIndx ON CCPTST_CURSOR_PERF (strwindx)";
    executeSQL(connection, sql, false);
    sql = "CREATE INDEX PERF_tlIndx ON CCPTST_CURSOR_PERF (tl)";
    executeSQL(connection, sql, false);
    sql = "CREATE INDEX PERF_badIntIndx ON CCPTST_CURSOR_PERF (badintindx)";
    executeSQL(connection, sql, false);
    sql = "CREATE INDEX keyIndxKid ON CCPTST_CURSOR_PERF_KID (id)";
    executeSQL(connection, sql, false);
    sql = "CREATE INDEX parentIndxKid ON CCPTST_CURSOR_PERF_KID (parent)";
    executeSQL(connection, sql, false);
    sql = "CREATE INDEX strIndxKid ON CCPTST_CURSOR_PERF_KID (strwindx)";
    executeSQL(connection, sql, false);
  }

  /**
   * Errors are ignored so that tables missing on a first run do not stop generateTables.
   */
  private static void dropTables(Connection connection) throws SQLException
  {
    executeSQL(connection, "DROP TABLE CCPTST_CURSOR_PERF", true);
    executeSQL(connection, "DROP TABLE CCPTST_CURSOR_PERF_KID", true);
    executeSQL(connection, "DROP TABLE CCPTST_TL1", true);
  }

  /**
   * The TL rows go in as one batch on the given connection. The parent and child rows are split
   * among three threads, each opening its own connection from url. For example, numRows 10 gives
   * multiplier 3 and the inclusive ranges 0–2, 3–5 and 6–9. The method returns only after all
   * threads have been joined.
   */
  static void loadData(final String url, Connection connection, final int numRows, final int numKids, final int numTLValues) throws SQLException
  {
    System.out.println("Inserting data...");
    // First make rows in TL1
    String sql;
    Statement s = connection.createStatement();
    for (int i = 0; i < numTLValues; i++)
    {
      String strValue = String.valueOf(i) + " TL display value";
      sql = "INSERT INTO CCPTST_TL1 (id, display, displayIndx) VALUES (" + i + ",'" + strValue + "','" + strValue + "')";
      s.addBatch(sql);
    }
    s.executeBatch();
    s.close();

    final String stringConst = StringUtils.repeat("test", 50);
    final int numThreads = 3;
    Thread[] threads = new Thread[numThreads];

    // Create 3 threads to load data
    final int multiplier = numRows / numThreads;
    // Make parent rows
    for (int i = 0; i < numThreads; i++)
    {
      final int start = multiplier * i;
      // End is inclusive; the last thread also takes the rows left over, ending at numRows - 1.
      final int end = i == numThreads - 1 ? numRows - 1 : multiplier * (i + 1) - 1;
      // An SQLException in a worker is printed and not rethrown, so loadData still returns
      // normally when a range fails.
      threads[i] = new Thread()
      {
        public void run()
        {
          ProfilerFrame frame = Profiler.push(ProfilerTag.DB_PERFORMANCE_TESTER_LOAD_DATA);
          try
          {
            insertPerfRows(url, start, end, stringConst, numTLValues, numKids);
          }
          catch (SQLException e)
          {
            e.printStackTrace();
          }
          finally
          {
            Profiler.pop(frame);
          }
        }
      };
      threads[i].start();
    }

    // A join that is interrupted is printed, and the loop moves on to the next thread.
    for(Thread thread : threads)
    {
      try
      {
        thread.join();
      }
      catch (InterruptedException e)
      {
        e.printStackTrace();
      }
    }
    System.out.println("Inserting data...done");
  }

  /**
   * Each parent i gets a random tl in [0, numTLValues), badint i % 5, and numKids child rows with
   * ids 0 to numKids-1 pointing at parent i. numTLValues must be positive, or nextInt throws.
   */
  private static void insertPerfRows(String url, int startNum, int endNum, String stringConst, int numTLValues, int numKids) throws SQLException
  {
    // Inserts based on startNum and endNum inclusive
    System.out.println("Inserting rows " + startNum + " to " + endNum + " inclusive");
    Random random = new SecureRandom();
    Connection connection = DriverManager.getConnection(url);
    Statement s = connection.createStatement();
    for (int i = startNum; i <= endNum; i++)
    {
      String strValue = String.valueOf(i) + stringConst;
      int tlValue = random.nextInt(numTLValues);
      int badIntValue = i % 5;
      String sql = "INSERT INTO CCPTST_CURSOR_PERF (id, string, strwindx, tl, badint, badintindx) VALUES (" + i + ",'" + strValue + "','" + strValue + "'," + tlValue + "," +
              badIntValue + "," + badIntValue + ")";
      s.addBatch(sql);
      for (int j = 0; j < numKids; j++)
      {
        sql = "INSERT INTO CCPTST_CURSOR_PERF_KID (id, parent, string, strwindx) VALUES (" + j + "," + i + ",'" + strValue + "','" + strValue + "')";
        s.addBatch(sql);
      }
      // The batch is flushed when i is a multiple of 1000, including i = 0. The executeBatch after
      // the loop sends whatever is left.
      if (i % 1000 == 0)
      {
        s.executeBatch();
        System.out.print(i + "...");
      }
    }
    s.executeBatch();
    s.close();
    connection.close();
  }

  /**
   * Returns elapsed milliseconds, which include printing the count.
   */
  static long runSelectCountTest(Connection connection) throws SQLException
  {
    long start = System.currentTimeMillis();

    String sql = "select count(*) from CCPTST_CURSOR_PERF";
    Statement s = connection.createStatement();
    ResultSet rs = s.executeQuery(sql);
    rs.next(); //always returns a row
    System.out.println("Num rows = " + rs.getInt(1));
    rs.close();
    s.close();
    long end = System.currentTimeMillis();
    return end - start;
  }

  /**
   * Counts by moving a scroll-insensitive cursor to the last row and reading its row number. The
   * returned milliseconds cover executing the query and that scroll.
   */
  static long runGetCountFromCursorTest(Connection connection) throws SQLException
  {
    long start = System.currentTimeMillis();
    String sql = "SELECT * FROM CCPTST_CURSOR_PERF";
    Statement s = connection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
    ResultSet rs = s.executeQuery(sql);
    rs.setFetchSize(1);
    rs.last();
    System.out.println("numRows = " + rs.getRow());
    rs.close();
    s.close();
    long end = System.currentTimeMillis();
    return end - start;
  }

  /**
   * On Oracle the database limits the rows through the wrapped SQL and the cursor is read from its
   * start. Otherwise the full result is positioned with absolute(). The values are bound in order
   * as 1-based parameters, with Strings sent as VARCHAR. The loop ends after numRows reads or when
   * the results run out, and each value read is discarded.
   */
  static long runGetAbsoluteRows(Connection connection, int startRow, int numRows, String sql, List values) throws SQLException
  {
    long start = System.currentTimeMillis();

    boolean useScrollingCursor = false;
    if (_dbType == ORACLE_TYPE)
    {
      sql = wrapRangeForOracle(sql, startRow, numRows);
    }
    else
    {
      useScrollingCursor = true;
    }

    PreparedStatement s = connection.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
    for (int i = 0; i < values.size(); i++)
    {
      Object value = values.get(i);
      if (value instanceof String)
      {
        s.setObject(i + 1, value, JDBCType.VARCHAR);
      }
      else
      {
        s.setObject(i + 1, value);
      }
    }
    ResultSet rs = s.executeQuery();
    if (useScrollingCursor)
    {
      // absolute is 1-based, so with startRow 100 the cursor rests on row 101. The loop's next()
      // then advances again before the first read.
      rs.absolute(startRow + 1);
    }
    while (rs.next() && numRows > 0)
    {
      Object o = rs.getObject(1);
      numRows--;
    }
    rs.close();
    s.close();

    long end = System.currentTimeMillis();
    return end - start;
  }

  public static void main(final String[] args)
  {
    _options = new Options();
    _options.addOption(HELP_OPT);
    _options.addOption(JAVA_OPT);
    _options.addOption(JDBC_URL_OPT);
    _options.addOption(GENERATE_DDL);
    CommandLineParser parser = new BasicParser();
    boolean printHelp = false;
    String jdbcURL = null;
    int numRows = 0;
    boolean generateDDL = false;
    try
    {
      CommandLine line = parser.parse(_options, args);
      if (line.hasOption(HELP_OPT.getOpt()))
      {
        printHelp = true;
      }
      // Running with no arguments shows the help, the same as -help.
      if (args.length == 0)
      {
        printHelp = true;
      }
      if (line.hasOption(JDBC_URL_OPT.getOpt()))
      {
        jdbcURL = line.getOptionValue(JDBC_URL_OPT.getOpt());
      }
      if (line.hasOption(GENERATE_DDL.getOpt()))
      {
        numRows = Integer.parseInt(line.getOptionValue(GENERATE_DDL.getOpt()));
        generateDDL = true;
      }
      if (line.hasOption(JAVA_OPT.getOpt()))
      {
        String[] props = line.getOptionValues(JAVA_OPT.getOpt());
        for (String prop : props)
        {
          // '=' and '"' are both delimiters and are dropped, so name="value" yields two tokens.
          // Any other token count, such as a value that itself contains '=', raises
          // ParseException.
          StringTokenizer tokenizer = new StringTokenizer(prop, "=\"", false);
          if (tokenizer.countTokens() == 2)
          {
            String name = tokenizer.nextToken();
            String value = tokenizer.nextToken();
            System.setProperty(name, value);
            System.out.println("Set " + name + "=" + value);
          }
          else
          {
            throw new ParseException("Unable to parse '" + prop + "' into <name=value>");
          }
        }
      }
      // Help is printed only after the -D properties have been applied. It exits before any driver
      // or database work.
      if (printHelp)
      {
        HelpFormatter formatter = new HelpFormatter();
        formatter.printHelp("DBPerfTester", _options);
        return;
      }

      // load the JDBC drivers if they exist.
      try
      {
        // Loading the class registers the driver with DriverManager. Throwable is caught, so a
        // missing jar is only reported.
        Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver");
      }
      catch (Throwable t)
      {
        System.out.println("could not sql server driver"); //do not care if we cannot load
      }
      try
      {
        Class.forName("oracle.jdbc.OracleDriver");
      }
      catch (Throwable t)
      {
        System.out.println("could not oracle driver"); //do not care if we cannot load
      }

      // getDriver throws SQLException when no registered driver accepts the URL; the outer catch
      // prints it.
      Driver driver = DriverManager.getDriver(jdbcURL);
      if (driver.getClass().getName().equalsIgnoreCase("com.microsoft.sqlserver.jdbc.SQLServerDriver"))
      {
        _dbType = SQL_SERVER_TYPE;
      }
      else if (driver.getClass().getName().equalsIgnoreCase("oracle.jdbc.OracleDriver"))
      {
        _dbType = ORACLE_TYPE;
      }

      if (generateDDL)
      {
        Connection conn = DriverManager.getConnection(jdbcURL);
        generateTables(conn);

        long start = System.currentTimeMillis();
        // Every parent gets 10 child rows, and tl values fall between 0 and 9.
        loadData(jdbcURL, conn, numRows, 10, 10);
        System.out.println("Time to load data is " + (System.currentTimeMillis() - start));

        start = System.currentTimeMillis();
        createIndexes(conn);
        System.out.println("Time to create indexes is " + (System.currentTimeMillis() - start));

      }
      else
      {
        // The connections are opened one after another, all stay open together, and then they are
        // closed in the same order.
        Connection[] cons = new Connection[400];
        System.out.println("Opening connections...");
        try
        {
          for (int i = 0; i < cons.length; i++)
          {
            System.out.print(i + "...");
            cons[i] = DriverManager.getConnection(jdbcURL);
          }
          System.out.println("Closing connections...");
          for (int i = 0; i < cons.length; i++)
          {
            System.out.print(i + "...");
            cons[i].close();
          }
        }
        catch (Exception ex)
        {
          // Closes only the connections that were opened, prints the error, and then sleeps for
          // 100,000,000 ms, keeping the process alive.
          System.out.println("Closing connections...");
          for (int i = 0; i < cons.length; i++)
          {
            if (cons[i] != null)
            {
              System.out.print(i + "...");
              cons[i].close();
            }
          }
          ex.printStackTrace();
          System.out.println("Exception caught -- sleeping");
          Thread.sleep(100000000);
        }
      }
    }
    catch (Exception ex)
    {
      // Catches parse errors, an invalid number for -generateDDL and database failures alike, and
      // prints them.
      ex.printStackTrace();
    }
  }

  /**
   * A null sortColumn leaves the query without an order by clause.
   */
  private static void doAbsoRunSingleTable(String selectColumns, String sortColumn, String additionalComments, String jdbcURL) throws SQLException
  {
    String sql;
    sql = "SELECT " + selectColumns + " FROM CCPTST_CURSOR_PERF";
    if (sortColumn != null)
    {
      sql += " order by " + sortColumn;
    }
    doAbsoRun(sql, additionalComments, jdbcURL);
  }

  /**
   * The filter on child id 1 matches one child row per parent when numKids is at least 2, since
   * child ids run from 0 to numKids-1.
   */
  private static void doAbsoRunWithKidJoin(String selectColumns, String sortColumn, String additionalComments, String jdbcURL) throws SQLException
  {
    String sql;
    sql = "SELECT " + selectColumns + " FROM CCPTST_CURSOR_PERF, CCPTST_CURSOR_PERF_KID WHERE CCPTST_CURSOR_PERF.id=CCPTST_CURSOR_PERF_KID.parent" +
            " AND CCPTST_CURSOR_PERF_KID.id=1";
    if (sortColumn != null)
    {
      sql += " order by " + sortColumn;
    }
    doAbsoRun(sql, additionalComments, jdbcURL);
  }

  private static void doAbsoRunWithTLJoin(String selectColumns, String sortColumn, String additionalComments, String jdbcURL) throws SQLException
  {
    String sql;
    sql = "SELECT " + selectColumns + " FROM CCPTST_CURSOR_PERF, CCPTST_TL1 WHERE CCPTST_CURSOR_PERF.tl=CCPTST_TL1.id";
    if (sortColumn != null)
    {
      sql += " order by " + sortColumn;
    }
    doAbsoRun(sql, additionalComments, jdbcURL);
  }

  /**
   * A single timed operation on a given connection that returns its elapsed milliseconds.
   */
  private interface MyRun
  {
    long run(Connection connection) throws SQLException;
  }

  /**
   * Times four windows of (startRow, numRows): (1,1), (100,100), (1000,100) and (2000,100). Each
   * is run 5 times on one thread, and the results are printed on one line under the header.
   */
  private static void doAbsoRun(String sql, String additionalComments, String jdbcURL) throws SQLException
  {
    System.out.println("Running SQL (" + sql + ") description is " + additionalComments);
    System.out.println("SQL 100  1k  2k");
    MyRun absoTime0 = new MyRun()
    {
      public long run(Connection connection) throws SQLException
      {
        return runGetAbsoluteRows(connection, 1, 1, sql, new ArrayList());
      }
    };
    executeTime(absoTime0, 5, jdbcURL);
    System.out.print("  ");

    MyRun absoTime100 = new MyRun()
    {
      public long run(Connection connection) throws SQLException
      {
        return runGetAbsoluteRows(connection, 100, 100, sql, new ArrayList());
      }
    };
    executeTime(absoTime100, 5, jdbcURL);
    System.out.print("  ");

    MyRun absoTime1k = new MyRun()
    {
      public long run(Connection connection) throws SQLException
      {
        return runGetAbsoluteRows(connection, 1000, 100, sql, new ArrayList());
      }
    };
    executeTime(absoTime1k, 5, jdbcURL);
    System.out.print(" ");

    MyRun absoTime2k = new MyRun()
    {
      public long run(Connection connection) throws SQLException
      {
        return runGetAbsoluteRows(connection, 2000, 100, sql, new ArrayList());
      }
    };
    executeTime(absoTime2k, 5, jdbcURL);
    System.out.print(" ");

    System.out.println("");
  }

  private static void executeTime(MyRun countStar, int numTimes, String jdbcURL) throws SQLException
  {
    executeTime(countStar, numTimes, 1, jdbcURL);
  }

  /**
   * Each thread reuses its own connection, with autocommit off, for all of its numTimes runs.
   * Results go into a shared array that only this method reads after every thread has joined. The
   * times are sorted, the lowest and highest are dropped, and the rest are averaged. For example,
   * 5 samples print the mean of the middle 3 as "avg(3)". Fewer than 3 samples leave a divisor of
   * zero or less.
   */
  private static void executeTime(final MyRun countStar, final int numTimes, final int numThreads, String jdbcURL) throws SQLException
  {
    Connection[] conns = new Connection[numThreads];
    for (int i = 0; i < conns.length; i++)
    {
      conns[i] = DriverManager.getConnection(jdbcURL);
      conns[i].setAutoCommit(false);
    }
    final long[] countSQLTimes = new long[numTimes * numThreads];
    for (int i = 0; i < countSQLTimes.length; i++)
    {
      // A slot whose run threw keeps -100 and sorts to the front, where it is trimmed if it is the
      // only one.
      countSQLTimes[i] = -100;
    }
    long countSQLTimesTotal = 0;

    Thread[] threads = new Thread[numThreads];
    for (int j = 0; j < numThreads; j++)
    {
      final int threadNum = j;
      threads[j] = new Thread()
      {
        public void run()
        {
          ProfilerFrame frame = Profiler.push(ProfilerTag.DB_PERFORMANCE_TESTER);
          try
          {
            for (int i = 0; i < numTimes; i++)
            {
              // Each thread writes only to its own block of numTimes slots, so no two threads
              // write the same slot.
              int currNum = threadNum * numTimes + i;
              countSQLTimes[currNum] = countStar.run(conns[threadNum]);
            }
          }
          catch (SQLException e)
          {
            e.printStackTrace();
          }
          finally
          {
            Profiler.pop(frame);
          }
        }
      };
      threads[j].start();
    }

    for(Thread thread : threads)
    {
      try
      {
        thread.join();
      }
      catch (InterruptedException e)
      {
        e.printStackTrace();
      }
    }

    Arrays.sort(countSQLTimes);
    // Remove first and last (anomalies)
    for (int i = 1; i < countSQLTimes.length - 1; i++)
    {
      countSQLTimesTotal += countSQLTimes[i];
    }
    countSQLTimesTotal = countSQLTimesTotal / (countSQLTimes.length - 2);
    System.out.print("" + countSQLTimesTotal + "(" + (countSQLTimes.length - 2) + ")");

    // Autocommit was turned off, so each connection is committed before it is closed.
    for (Connection conn : conns)
    {
      conn.commit();
      conn.close();
    }
  }
}
