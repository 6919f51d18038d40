/*
 * Supplies the SQL Server bulk-load format and helper scripts. Files are tab-separated with rows
 * ending in [STOP] plus CRLF, empty text for nulls and no enclosure, and are encoded as UTF-16LE
 * when the database uses Unicode columns. Column order comes from INFORMATION_SCHEMA using the
 * table name as given. The drop and create index scripts are sqlcmd scripts that run the
 * usp_ScriptIndexes procedure for the current database and send its generated statements to a
 * file, while constraint scripts are empty or not required.
 */
package com.elnovio.pl.system.util.bcp;

import com.elnovio.pl.system.database.DatabaseDependencies;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BCPSupportSQLServer extends BCPSupport {

  /**
   * The row separator in escaped text form, with one level of backslash escaping here and two in
   * the next constant.
   */
  public final static String ROW_SEPARATOR_ESCAPED_MICROSOFT_LOAD = "[STOP]\\n";
  public final static String ROW_SEPARATOR_ESCAPED_LINUX_LOAD = "[STOP]\\\\n";

  /**
   * Returns UTF-16LE when the database is configured for Unicode columns, otherwise UTF-8.
   *
   * @return character set for stream
   */
  @Override
  public String getStreamCharacterSet() {
    // The character set follows the database's Unicode column configuration, so the same data can
    // be written in two encodings.
    if (DatabaseDependencies.getDatabase().isDatabaseConfiguredForUnicodeColumns()) {
      return "UTF-16LE";
    } else {
      return "UTF-8";
    }
  }

  @Override
  public String getRowSeparator() {
    // A row's end is the [STOP] marker followed by CRLF, matching the escaped forms above.
    return "[STOP]\r\n";
  }

  @Override
  public String getNullString() {
    // On MS SQL-Server, to null a column, we just leave it empty.
    return "";
  }

  @Override
  public String getStringEnclosure() {
    // Strings are not enclosed.
    return "";
  }

  @Override
  public String getColumnSeparator() {
    return "\t";
  }

  @Override
  public String encodeClob(String clobValue, BCPClobFile clobFile) {
    // A null clob is written as empty text, matching the null string.
    if (clobValue == null) {
      return "";
    } else {
      return clobValue;
    }
  }

  @Override
  public boolean appendColumnSeparatorAfterClob() {
    return true;
  }

  @Override
  public String getSQLStatementSeparator() {
    return "";
  }


  @SuppressWarnings({"StringBufferMayBeStringBuilder"})
  public String getDateResetTemplateSQLScript(BCPFileManager bcpFileMgr, Date now) {
    StringBuilder buf = new StringBuilder();
    Timestamp timestamp = new Timestamp(now.getTime());
    String newLine = "\n";

    buf.append("-- Run the following script to reset all date columns.").append(newLine)
       .append("-- All dates will be moved back the difference between <now> and").append(newLine)
       .append("-- and when the data was generated, ").append(timestamp.toString()).append(newLine)
       .append("DECLARE @diff datetime").append(newLine)
       .append("SET @diff = convert(datetime, '<now>') - convert(datetime, '")
       .append(timestamp.toString())
       .append("')")
       .append(newLine);

    List<BCPFile> bcpFiles = bcpFileMgr.getBCPFiles();
    for (BCPFile bcpFile : bcpFiles) {
      // One INFORMATION_SCHEMA query is run per file to get its columns in table order.
      List<String> columnNameList = getOrderedColumnNameList(bcpFile);
      int dateColumns = 0;
      for (String columnName : columnNameList) {
        if (bcpFile.isTimestamp(columnName)) {
          // The first timestamp column opens the UPDATE and later ones are joined with commas;
          // files with none emit nothing.
          if (dateColumns > 0) {
            buf.append(", ");
          } else {
            buf.append("UPDATE ").append(bcpFile.getTableName()).append(" SET ");
          }
          buf.append(columnName).append(" = ").append(columnName).append(" - @diff");
          dateColumns++;
        }
      }
      if (dateColumns > 0) {
        buf.append(newLine);
      }
    }
    return buf.toString();
  }

  /**
   * Overridden for opportunity to write a header in a BCPFile. By default
   * nothing is written out, but can be overridden.
   */
  public String getBCPFileHeader(BCPFile bcpFile) {
    return "";
  }

  /**
   * Return a list of column names in file in the proper order.
   * This logic is specific to the BCP database and not to the environment.
   */
  public List<String> getOrderedColumnNameList(BCPFile bcpFile) {
    // get the column names in order for proper insert into the bcp file
    List<Object[]> results = DatabaseDependencies.getDatabaseAccessor().read(new Class[]{String.class},
        "SELECT COLUMN_NAME FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_NAME = '" + bcpFile.getTableName() + "' ORDER BY ORDINAL_POSITION");

    List<String> orderedColumnNames = new ArrayList<String>(results.size());
    for (Object[] result : results) {
      orderedColumnNames.add((String) result[0]);
    }
    return orderedColumnNames;
  }

  protected String getDatabaseType() {
    return "SqlServer";
  }

  protected String getWrapSQLScript(String sqlScript) {
    return sqlScript;
  }

  /**
   * Returning false makes the base constraint scripts return empty text.
   */
  public boolean requiresEnableConstraintsAfterLoad() {
    return false;
  }

  /**
   * SET NOCOUNT keeps row counts out of the output, :out sends the procedure's output to
   * bcp_drop_indexes.sql, and the printed :out line makes the generated script itself log to
   * bcp_drop_indexes.log. The procedure is then called with Create 0, Drop 1, statistics included
   * and all constraints.
   */
  public String getDropIndexesSQLScript() {
    StringBuilder buf = new StringBuilder();

    buf.append("-- Generates Script to Drop Constraints/Indexes for Database running in\n");
    buf.append("-- Same code as RunUsp_ScriptIndexesDropIndexesInAny.sql\n");
    buf.append("-- Run this with sqlcmd -d database and it will run in that database\n");
    buf.append("SET NOCOUNT ON \n");
    buf.append("\n");
    buf.append(":out bcp_drop_indexes.sql \n");
    buf.append("\n");
    buf.append("print ':out bcp_drop_indexes.log' \n");
    buf.append("\n");
    buf.append("DECLARE @SQLString NVARCHAR (1000)\n");
    buf.append("\n");
    buf.append("set @SQLString = 'Exec usp_ScriptIndexes\n");
    // The tripled and quadrupled quotes place the current database name inside quotes in the
    // dynamic string, so a database named d gives @DbName = 'd'.
    buf.append("@DbName = ''' + db_name() + ''''" + " +\n");
    buf.append("', @Create = 0\n");
    buf.append(", @Drop = 1\n");
    buf.append(", @IncludeStatistics = 1\n");
    buf.append(", @AllConstraints = 1\n");
    buf.append(", @Debug = 0" + "\t'" + "\n");
    buf.append("\n");
    buf.append("exec(@SQLString) \n");
    return buf.toString();
  }

  /**
   * Mirrors the drop script with Create 1, Drop 0 and statistics excluded, writing to
   * bcp_create_indexes.sql and logging to bcp_create_indexes.log.
   */
  public String getCreateIndexesSQLScript() {
    StringBuilder buf = new StringBuilder();

    buf.append("-- Generates Script to Recreate Constraints/Indexes for Database running in\n");
    buf.append("-- Same code as RunUsp_ScriptIndexesRecreateIndexesInAny.sql\n");
    buf.append("-- Run this with sqlcmd -d database and it will run in that database\n");
    buf.append("SET NOCOUNT ON \n");
    buf.append("\n");
    buf.append(":out bcp_create_indexes.sql \n");
    buf.append("\n");
    buf.append("print ':out bcp_create_indexes.log' \n");
    buf.append("\n");
    buf.append("DECLARE @SQLString NVARCHAR (1000)\n");
    buf.append("\n");
    buf.append("set @SQLString = 'Exec usp_ScriptIndexes\n");
    buf.append("@DbName = ''' + db_name() + ''''" + " +\n");
    buf.append("', @Create = 1\n");
    buf.append(", @Drop = 0\n");
    buf.append(", @IncludeStatistics = 0\n");
    buf.append(", @AllConstraints = 1\n");
    buf.append(", @Debug = 0" + "\t'" + "\n");
    buf.append("\n");
    buf.append("exec(@SQLString) \n");
    return buf.toString();
  }

  /**
   * No scripts for disabling referential constraints or enabling primary keys are produced for
   * this database.
   */
  public String getDisableRefConstraintsSQLScript() {
    return "";
  }

  public String getEnablePKConstraintsSQLScript() {
    return "";
  }
}
