/*
 * Supplies the Oracle-specific formats and scripts for bulk loading through SQL*Loader and
 * SQL*Plus. Each data row holds tab-separated fields and ends with "[STOP]\r\n". LOB values carry
 * a zero-padded 8-character length prefix: BLOB bytes are appended to a separate blob file, while
 * CLOB text stays inline. writeBCPFileHeader derives the control-file path from the data file name
 * and writes the text from getBCPFileHeader, whose column list must follow the same column order
 * as the data rows. The remaining methods return SQL*Plus scripts that drop and recreate indexes,
 * disable and enable constraints, shift loaded dates and turn placeholder CLOB and spatial values
 * back into NULL.
 */
package com.elnovio.pl.system.util.bcp;

import com.elnovio.pl.performance.bcp.UnsychronizedBufferedWriter;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.dependency.PLDependencies;

import gw.datatype.DataTypes;
import gw.datatype.GWJdbcType;
import gw.datatype.IDataType;
import gw.lang.reflect.IPropertyInfo;
import gw.pl.util.FileUtil;
import gw.util.StreamUtil;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;

/**
 * Creates scripts to perform duties needed for Oracle's command-line loading utility: SQLLoader.
 */
public class BCPSupportOracle extends BCPSupport {

  /**
   * Marker text that getNullClobSqlScript looks for at the start of a CLOB; its 6-character length
   * is also the substring length that the script compares.
   */
  public static final String NULL_INDICATOR_MINUS_TAB = "[NULL]";
  /**
   * The marker plus the column terminator, so it fills a whole field.
   */
  public static final String NULL_INDICATOR = NULL_INDICATOR_MINUS_TAB + "\t";//Tab is the column terminator
  public static final String COLUMN_SEPARATOR = "\t";
  /**
   * Every data row ends with these characters. The control file names the same terminator in its
   * escaped form below, so the two constants must change together.
   */
  public static final String ROW_SEPARATOR = "[STOP]\r\n";
  /**
   * Same text as ROW_SEPARATOR, but with backslash escapes so that the STR clause of the control
   * file reads them as a carriage return and a line feed.
   */
  public static final String ROW_SEPARATOR_ESCAPED = "[STOP]\\r\\n";
  public static final String ROW_SEPARATOR_MINUS_NEWLINE = "[STOP]";
  /**
   * Replaces the ".txt" ending of the data file name to form the control file name, for example
   * "ACCOUNT.txt" becomes "ACCOUNT.ctl".
   */
  public static final String CONTROL_SUFFIX = ".ctl";
  public static final String BLOB_SUFFIX = ".bin";
  public static final String BCP_ORACLE_LOBS_SUFFIX = ".lob";

  /**
   * getBCPFileHeader writes this same marker as a literal string in its INFILE clause instead of
   * using the constant, so both must be edited together.
   */
  public static final String BCP_CONTROL_FILENAME_POSITION_MARKER = "FILENAME_GOES_HERE";
  /**
   * Combined with a column name by formatBlobFilenamePositionMarkerForColumn, which gives each
   * BLOB column its own marker.
   */
  public static final String BCP_CONTROL_BLOBFILENAME_POSITION_MARKER = "BLOBFILE_GOES_HERE";

  /**
   * Width of the zero-padded length prefix in front of each LOB or CHAR value. Eight digits cap a
   * supported length at 99,999,999, and encodeBlob rejects a prefix that does not take exactly
   * this many bytes.
   */
  public static final int BLOB_LENGTH_LENGTH = 8; //Goes with BCP_ORACLE_LOBS_SUFFIX format - number of characters in length for Blob file entry
  public static final int CLOB_LENGTH_LENGTH = BLOB_LENGTH_LENGTH;
  public static final int CHAR_LENGTH_LENGTH = BLOB_LENGTH_LENGTH;

  /**
   * getNullSpatialPointSqlScript sets a geometry to NULL when its SDO_POINT.X equals this value.
   */
  public static final int NULL_SPATIAL_COORDINATE = 1000;
  /**
   * addNullIfQualifier compares a filler field with this character, so a filler value of '1' loads
   * the following column as NULL.
   */
  public static final char ISNULL_FILLER = '1';
  public static final char NOTNULL_FILLER = '0';

  /**
   * For column "DATA" this gives "BLOBFILE_GOES_HERE<DATA>", which goes into that column's
   * LOBFILE(CONSTANT ...) clause in the control file.
   */
  public static String formatBlobFilenamePositionMarkerForColumn(String columnName) {
    return BCP_CONTROL_BLOBFILENAME_POSITION_MARKER + "<" + columnName + ">";
  }

  @Override
  public String getNullString() {
    return "\"\"";
  }

  @Override
  public String getStringEnclosure() {
    return "\"";
  }

  @Override
  public String getColumnSeparator() {
    return COLUMN_SEPARATOR;
  }

  @Override
  public String getRowSeparator() {
    return ROW_SEPARATOR;
  }

  @Override
  public boolean appendColumnSeparatorAfterClob() {
    return false;
  }

  @Override
  public String getSQLStatementSeparator() {
    return ";";
  }

  /**
   * Writes the zero-padded length and then the raw bytes to the blob file. A 3-byte value writes
   * "00000003" followed by its bytes. A null value writes the length -1, which "%08d" renders as
   * "-0000001" (still 8 characters), and no bytes follow.
   */
  @Override
  public String encodeBlob(byte[] blobValue, BCPBlobFile blobFile) {
    int blobLength = blobValue != null ? blobValue.length : -1;
    // The control file reads the prefix as a fixed 8-byte count, so a conversion that took more
    // than one byte per character would misalign every later entry in the blob file.
    byte[] lenBytes = StreamUtil.toBytes(formatLobLengthString(BLOB_LENGTH_LENGTH, blobLength));
    // the length prefix is expected to take exactly one byte per character
    if (lenBytes.length != BLOB_LENGTH_LENGTH) {
      throw new IllegalStateException("Unexpected String -> byte[] conversion");
    }
    try {
      blobFile.append(lenBytes);
      if (blobValue != null) {
        blobFile.append(blobValue);
      }
    } catch (IOException e) {
      e.printStackTrace();
      // Wraps the checked exception so the caller sees which blob file failed.
      throw new RuntimeException("IOException prevented write of lob file: " + blobFile.getBlobFileName(), e);
    }
    return ""; // the header for the column in the BCP data file is empty
  }

  @Override
  public boolean appendColumnSeparatorAfterBlob() {
    return false;
  }

  /**
   * Builds the inline field as prefix plus text. "hello" becomes "00000005hello", and null becomes
   * "-0000001" with nothing after it. The length counts Java chars, which fits the LENGTH CHAR
   * setting of the control file.
   */
  @Override
  public String encodeClob(String clobValue, BCPClobFile clobFile) {
    StringBuilder sb = new StringBuilder();

    int len = (clobValue != null) ? clobValue.length() : -1;

    String lenStr = formatLobLengthString(CLOB_LENGTH_LENGTH, len);
    sb.append(lenStr);
    if (clobValue != null) {
      sb.append(clobValue);
    }
    return sb.toString();
  }

  private String formatLobLengthString(int lengthLength, int length) {
    // With lengthLength 8 the pattern is "%08d", which pads non-negative values with leading zeros
    // to 8 digits.
    return String.format("%0" + lengthLength + "d", length);
  }

  @Override
  public List<String> getOrderedColumnNameList(BCPFile bcpFile) {
    // The name is upper-cased so that it matches the data dictionary, which stores unquoted table
    // names in upper case.
    String tableName = bcpFile.getTableName().toUpperCase();
    // Reads the table's column names in their defined order (column_id), so the table must already
    // exist in the connected schema.
    List<Object[]> results = DatabaseDependencies.getDatabaseAccessor().read(new GWJdbcType[]{GWJdbcType.VARCHAR},
        "select column_name from user_tab_columns where table_name like '" + tableName + "' order by column_id");
    List<String> orderedColumnNames = new ArrayList<String>(results.size());
    for (Object[] row : results) {
      orderedColumnNames.add((String) row[0]);
    }
    return orderedColumnNames;
  }

  @Override
  public String getDateResetTemplateSQLScript(BCPFileManager fileMgr, Date now) {
    StringBuilder buf = new StringBuilder();
    // Timestamp.toString yields "yyyy-mm-dd hh:mm:ss.fffffffff", which matches the 'yyyy-mm-dd
    // hh24:mi:ssxff' mask used by to_timestamp in the script.
    Timestamp timestamp = new Timestamp(now.getTime());

    String newLine = "\n"; // target operation system should always be Unix on Oracle
    buf.append("-- Run the following script to reset all date columns.").append(newLine);
    buf.append("-- All dates will be moved back the difference between <now> and").append(newLine);
    buf.append("-- and when the data was generated, ").append(timestamp.toString()).append(newLine);
    buf.append("DECLARE").append(newLine);
    buf.append("date_now TIMESTAMP := to_timestamp('<now>', 'yyyy-mm-dd hh24:mi:ssxff');").append(newLine);
    buf.append("date_then TIMESTAMP := to_timestamp('").append(timestamp.toString()).append("', 'yyyy-mm-dd hh24:mi:ssxff');")
        .append(newLine);
    buf.append("BEGIN").append(newLine);
    List<BCPFile> bcpFiles = fileMgr.getBCPFiles();
    for (BCPFile bcpFile : bcpFiles) {
      List<String> columnNameList = getOrderedColumnNameList(bcpFile);
      // Counts this table's timestamp columns. The first one opens the UPDATE and later ones add a
      // comma, so a table with none produces no statement at all.
      int dateColumns = 0;
      for (String columnName : columnNameList) {
        if (bcpFile.isTimestamp(columnName)) {
          if (dateColumns > 0) {
            buf.append(", ");
          } else {
            buf.append("UPDATE ").append(bcpFile.getTableName()).append(" SET ");
          }
          buf.append(columnName).append(" = ").append(columnName).append(" - (date_now - date_then)");
          dateColumns++;
        }
      }
      if (dateColumns > 0) {
        buf.append(";").append(newLine);
      }
    }
    buf.append("END;").append(newLine);
    // The wrapper appends "/" to run the block and QUIT to leave SQL*Plus.
    return getWrapSQLScript(buf.toString());
  }

  //NOTE: The control files will always be created for an Oracle database in a unix format.
  @Override
  public void writeBCPFileHeader(Writer writer, BCPFile bcpFile) throws IOException {
    String bcpFilename = bcpFile.getBCPFilename();
    // A name shorter than four characters makes this index negative, and substring then throws
    // StringIndexOutOfBoundsException before the suffix check.
    int suffixIndex = bcpFilename.length() - ".txt".length();
    if (!bcpFilename.substring(suffixIndex).equals(".txt")) {
      throw new IllegalArgumentException("Expected a BCP file ending in \".txt\".");
    }
    String headerFilename = bcpFilename.substring(0, suffixIndex) + BCPSupportOracle.CONTROL_SUFFIX;
    // The control file is placed under a subdirectory named after the table, for example
    // <dir>/ACCOUNT/ACCOUNT.ctl.
    String path = bcpFile.getDir() + File.separator + bcpFile.getTableName() + File.separator + headerFilename;

    Writer headerWriter = null;
    try {
      headerWriter = new UnsychronizedBufferedWriter(FileUtil.getFileWriter(path));
      headerWriter.write(getBCPFileHeader(bcpFile));
    } finally {
      // The finally block closes the writer even when writing the header fails, but only if the
      // writer was actually opened.
      if (headerWriter != null) {
        headerWriter.flush();
        headerWriter.close();
      }
    }
    System.out.println("Wrote control file: " + path);
  }

  @Override
  public String getBCPFileHeader(BCPFile bcpFile) {
    //The content here will always be written as the UNIX version regardless of the actual platform.
    String newLine = "\n";
    // The prefix skips redo logging (UNRECOVERABLE), counts field lengths in characters of UTF8
    // data and declares the [STOP] record terminator. APPEND keeps rows already in the table.
    // Fields end at a tab (X'09') and may be enclosed in double quotes, which matches
    // getStringEnclosure and needToEnclose.
    StringBuilder bufPrefix = new StringBuilder();
    bufPrefix.append("UNRECOVERABLE").append(newLine);
    bufPrefix.append("LOAD DATA").append(newLine);
    bufPrefix.append("CHARACTERSET UTF8 LENGTH CHAR").append(newLine);
    bufPrefix.append("INFILE 'FILENAME_GOES_HERE' \"STR '" + BCPSupportOracle.ROW_SEPARATOR_ESCAPED + "'\"").append(newLine);
    bufPrefix.append("INTO TABLE ").append(bcpFile.getTableName()).append(newLine);
    bufPrefix.append("APPEND").append(newLine);
    bufPrefix.append(newLine);
    bufPrefix.append("FIELDS TERMINATED BY X'09' OPTIONALLY ENCLOSED BY '\"'").append(newLine);

    // The column list in parentheses goes last, after the FIELDS clause.
    String bufColumns = getColumnTypesForControlFile(bcpFile);
    return bufPrefix.append(bufColumns).toString();
  }

  /*
   * Builds the column list of the control file. LOB and spatial point columns are preceded by a
   * filler field that flags whether the value is null.
   */
  private String getColumnTypesForControlFile(BCPFile bcpFile) {
    // Builds the parenthesized field list, with one definition per column separated by ", " and a
    // newline.
    String newLine = "\n";  // always unix for Oracle
    StringBuilder bufColumns = new StringBuilder();
    bufColumns.append("(").append(newLine);

    // The columns in the control file have to be in the same order as the columns in the data file.
    BCPColumn[] orderedColumns = bcpFile.getOrderedColumns();

    List<String> columnNameList;
    // Columns recorded on the BCP file take precedence. Only when it has none is the order read
    // from the database.
    if (!ArrayUtils.isEmpty(orderedColumns)) {
      columnNameList = new ArrayList<String>(orderedColumns.length);
      for (BCPColumn orderedColumn : orderedColumns) {
        columnNameList.add(orderedColumn.getColumnName());
      }

    } else {
      columnNameList = getOrderedColumnNameList(bcpFile);
    }

    // Each column takes the first branch that matches, so a column reported as a timestamp is
    // never treated as a LOB, even if it is one. The position i also names the filler field, so
    // each filler name is unique within the file.
    for (int i = 0; i < columnNameList.size(); i++) {
      if (i > 0) {
        bufColumns.append(", ").append(newLine);
      }
      String columnName = columnNameList.get(i);
      if (bcpFile.isTimestamp(columnName)) {
        // The date mask matches the text produced by Timestamp.toString, as in the date reset
        // script.
        bufColumns.append(columnName).append(" timestamp 'yyyy-mm-dd hh24:mi:ssxff'");
      } else if (bcpFile.isBLOB(columnName)) {
        String blobIsNullFieldName = getFillerFieldName(i);
        addFillerFieldDefinition(bufColumns, blobIsNullFieldName);
        // VARRAWC(8, max) makes SQL*Loader read an 8-character length and then that many bytes
        // from the LOB file, which is the layout encodeBlob writes. For column DATA at position 2
        // the result is "\"isnull3\" FILLER CHAR," then "DATA LOBFILE(CONSTANT
        // 'BLOBFILE_GOES_HERE<DATA>') VARRAWC(8,n) NULLIF \"isnull3\" = '1'".
        bufColumns.append(columnName).append(" LOBFILE(CONSTANT '")
            .append(formatBlobFilenamePositionMarkerForColumn(columnName)).append("')")
            .append(" VARRAWC(").append(BLOB_LENGTH_LENGTH).append(",")
            .append(getColumnLengthForCtrlFile(bcpFile, columnName, BLOB_LENGTH_LENGTH)).append(")");

        addNullIfQualifier(bufColumns, blobIsNullFieldName);
      } else if (bcpFile.isCLOB(columnName)) {
        String clobIsNullFieldName = getFillerFieldName(i);
        addFillerFieldDefinition(bufColumns, clobIsNullFieldName);
        // VARCHARC reads the inline 8-character length and then the text, which is the layout
        // encodeClob returns.
        bufColumns.append(columnName)
            .append(" VARCHARC(").append(CLOB_LENGTH_LENGTH).append(",")
            .append(getColumnLengthForCtrlFile(bcpFile, columnName, CLOB_LENGTH_LENGTH)).append(")");

        addNullIfQualifier(bufColumns, clobIsNullFieldName);
      } else if (bcpFile.hasLength(columnName)) {
        bufColumns.append(columnName);
        // CHAR_LENGTH_LENGTH only sets the cap here, so the declared maximum is at most
        // 99,999,999.
        bufColumns.append(" CHAR(").append(getColumnLengthForCtrlFile(bcpFile, columnName, CHAR_LENGTH_LENGTH)).append(")");
      } else if (bcpFile.isSpatialPoint(columnName)) {
        String pointIsNullFieldName = getFillerFieldName(i);
        addFillerFieldDefinition(bufColumns, pointIsNullFieldName);
        // The point is loaded as a column object: the geometry type, the SRID and the X and Y
        // coordinates each come from their own tab-separated field after the filler field.
        bufColumns.append(columnName).append(" COLUMN OBJECT \n");
        addNullIfQualifier(bufColumns, pointIsNullFieldName).append("\n");
        bufColumns.append("(\n" +
            "SDO_GTYPE INTEGER EXTERNAL, \n" +
            "SDO_SRID INTEGER EXTERNAL, \n" +
            "SDO_POINT COLUMN OBJECT\n" +
            "  (X      FLOAT EXTERNAL,\n" +
            "   Y      FLOAT EXTERNAL)\n" +
            ")");
      } else if (bcpFile.isSpatialPolygon(columnName)) {
        // Polygon columns and any other columns are listed by name only, so SQL*Loader uses its
        // default character field for them.
        bufColumns.append(columnName);
      } else {
        bufColumns.append(columnName);
      }
    }

    bufColumns.append(newLine);
    bufColumns.append(")");

    return bufColumns.toString();
  }

  private String getFillerFieldName(int colIndex) {
    // Position 0 gives "\"isnull1\"". The double quotes make it a quoted identifier in the control
    // file.
    return "\"isnull"+(colIndex+1) + "\"";
  }

  private StringBuilder addFillerFieldDefinition(StringBuilder buf, String fieldName) {
    // The filler is read as a field of the data row but never stored; it only feeds the NULLIF
    // test of the next column.
    return buf.append(fieldName).append(" FILLER CHAR,").append("\n");
  }

  private StringBuilder addNullIfQualifier(StringBuilder buf, String fieldName) {
    // The column is loaded as null when its filler field holds the is-null marker.
    return buf.append(" NULLIF ").append(fieldName).append(" = '").append(ISNULL_FILLER).append("'");
  }

  /**
   * With BLOB, CLOB, and CHAR columns, each entry is prefixed by its length. How much room we have
   * for that length determines the length that we can support for those columns.
   */
  private int getColumnLengthForCtrlFile(BCPFile bcpFile, String columnName, int columnFieldLength) {
    // Returns -1 when the column has no property info or no logical length, and that -1 is
    // returned before the cap below is applied.
    IPropertyInfo propertyInfo = bcpFile.getPropertyInfo(columnName);
    if (propertyInfo == null) {
      return -1;
    }
    IDataType dataType = DataTypes.get(propertyInfo);
    Integer logicalLength = dataType.asConstrainedDataType().getLength(null, propertyInfo);
    if (logicalLength == null) {
      return -1;
    }
    // An encrypted column uses the encrypted length of its logical length, but only when an
    // encryption is current and encryption is supported. In every other case the logical length is
    // used unchanged.
    int columnLengthForCtrlFile = dataType.asPersistentDataType().isEncrypted() &&
      PLDependencies.getEncryptionManager().getCurrentEncryption() != null &&
      PLDependencies.getEncryptionManager().isEncryptionSupported() ?
        PLDependencies.getEncryptionManager().getCurrentEncryption().getEncryptedLength(logicalLength) :
        logicalLength;

    // Lengths cannot exceed what fits in the length prefix.
    final int LENGTH_LIMIT = (int) Math.pow(10, columnFieldLength) - 1 /*the "- 1" is so that passing in 4 chars gives 9999 length*/;
    // With a width of 8 the limit is 99,999,999. A length of 200 stays 200, 0 or a negative length
    // becomes 99,999,999, and 150,000,000 is capped at 99,999,999.
    return columnLengthForCtrlFile <= 0 ? LENGTH_LIMIT : Math.min(columnLengthForCtrlFile, LENGTH_LIMIT);
  }

  @Override
  public boolean includeRowNumber() {
    return true;
  }

  @Override
  protected String getDatabaseType () { return "Oracle";}

  @Override
  protected String getWrapSQLScript(String sqlScript) {
    StringBuilder bufStmt = new StringBuilder(sqlScript);
    // "/" runs the PL/SQL block that precedes it, and QUIT then ends the SQL*Plus session.
    bufStmt.append("/").append("\n");
    bufStmt.append("QUIT").append("\n");
    return bufStmt.toString();
  }

  @Override
  protected String getWrapSQLScript(String sqlScript, String spoolFile) {
    StringBuilder bufStmt = new StringBuilder();
    // SERVEROUT ON sends DBMS_OUTPUT lines to the session, so they are captured in the spool file.
    bufStmt.append("SET SERVEROUT ON").append("\n");
    bufStmt.append("SPOOL ").append(spoolFile).append("\n");
    bufStmt.append(sqlScript);
    bufStmt.append("/").append("\n");
    bufStmt.append("SPOOL OFF").append("\n");
    bufStmt.append("QUIT");
    return bufStmt.toString();
  }

  @Override
  public boolean requiresEnableConstraintsAfterLoad() {
    return true;
  }

  @Override
  public String getDropIndexesSQLScript() {
    // The script prints DROP INDEX statements into /tmp/bcp_drop_indexes.sql without running them.
    // It skips LOB indexes, tables whose names end in _MAXKEY, and indexes whose name equals a
    // primary key constraint. Its first printed line clears USER_SDO_GEOM_METADATA. The SELECT ...
    // FROM DUAL lines with HEAD OFF write SPOOL and EXIT commands into the generated file, so that
    // file logs and exits on its own.
    return "SET FEEDBACK OFF\n" +
        "SET serverout ON\n" +
        "SET echo OFF\n" +
        "SET verify OFF\n" +
        "SET head OFF\n" +
        "SET LINES 500 TRIMS ON TRIM ON\n" +
        "SPOOL /tmp/bcp_drop_indexes.sql\n" +
        "\n" +
        "SELECT 'SPOOL /tmp/bcp_drop_indexes.log' FROM DUAL;\n" +
        "DECLARE\n" +
        "  CURSOR USERCONSTRAINTCURSOR(INDEXNAME VARCHAR2) IS \n" +
        "    SELECT TABLE_NAME,\n" +
        "           CONSTRAINT_NAME,\n" +
        "           CONSTRAINT_TYPE\n" +
        "    FROM   USER_CONSTRAINTS\n" +
        "    WHERE  CONSTRAINT_NAME = INDEXNAME\n" +
        "           AND CONSTRAINT_TYPE = 'P';\n" +
        "   CURSOR USERINDEXCURSOR IS \n" +
        "     SELECT INDEX_NAME,\n" +
        "            TABLE_NAME,\n" +
        "            UNIQUENESS,\n" +
        "            TABLESPACE_NAME\n" +
        "     FROM   USER_INDEXES\n" +
        "     WHERE  INDEX_TYPE != 'LOB'\n" +
        "       AND  TABLE_NAME NOT LIKE '%_MAXKEY';\n" +
        "   USERCONSTRAINTROW  USERCONSTRAINTCURSOR%ROWTYPE;\n" +
        "   DROPS_TO_EXEC      VARCHAR2(4000);\n" +
        "BEGIN\n" +
        "  DBMS_OUTPUT.PUT_LINE('DELETE FROM USER_SDO_GEOM_METADATA;');\n" +
        "  FOR USERINDEXROW IN USERINDEXCURSOR LOOP\n" +
        "    OPEN USERCONSTRAINTCURSOR(USERINDEXROW.INDEX_NAME);\n" +
        "    \n" +
        "    FETCH USERCONSTRAINTCURSOR INTO USERCONSTRAINTROW;\n" +
        "    \n" +
        "    IF USERCONSTRAINTCURSOR%NOTFOUND THEN\n" +
        "      DROPS_TO_EXEC := 'DROP';\n" +
        "      \n" +
        "      DROPS_TO_EXEC := DROPS_TO_EXEC\n" +
        "                       ||' INDEX '\n" +
        "                       ||USERINDEXROW.INDEX_NAME\n" +
        "                       ||';';\n" +
        "      \n" +
        "      DBMS_OUTPUT.PUT_LINE(DROPS_TO_EXEC);\n" +
        "      \n" +
        "      DBMS_OUTPUT.PUT_LINE(' ');\n" +
        "    END IF;\n" +
        "    \n" +
        "    CLOSE USERCONSTRAINTCURSOR;\n" +
        "  END LOOP;\n" +
        "END;\n" +
        "\n" +
        "/\n" +
        "\n" +
        "SELECT 'SPOOL OFF' FROM DUAL;\n" +
        "\n" +
        "SELECT 'EXIT' FROM DUAL;\n" +
        "\n" +
        "SPOOL OFF\n" +
        "\n" +
        "EXIT\n";
  }

  @Override
  public String getCreateIndexesSQLScript() {
    // Maps the configured degree for DDL to a clause: 1 gives NOPARALLEL, 0 gives PARALLEL, and 4
    // gives "PARALLEL (DEGREE 4)".
    int configParallel = DatabaseDependencies.getDatabaseConfiguration().getUpgraderConfiguration().getDegreeOfParallelismForDDL();
    String returnParallelStr;
    if (configParallel == 1) {
      returnParallelStr = "NOPARALLEL";
    } else if (configParallel == 0) {
      returnParallelStr = "PARALLEL";
    } else {
      returnParallelStr = "PARALLEL (DEGREE " + configParallel + ")";
    }
    // The script reads USER_INDEXES and USER_SDO_GEOM_METADATA while it runs, so it has to be run
    // before the indexes and metadata are dropped. It prints statements to recreate the spatial
    // metadata and every non-LOB index except primary key indexes. It keeps UNIQUE or BITMAP,
    // function-based expressions matched by column position, spatial PARAMETERS and REVERSE.
    // Ordinary indexes are built with NOLOGGING and the chosen parallel clause, and then altered
    // back to LOGGING NOPARALLEL.
    return "SET FEEDBACK OFF\n" +
        "SET serverout ON\n" +
        "SET echo OFF\n" +
        "SET verify OFF\n" +
        "SET head OFF\n" +
        "SET LINES 500 TRIMS ON TRIM ON\n" +
        "SPOOL /tmp/bcp_create_indexes.sql\n" +
        "\n" +
        "SELECT 'SPOOL /tmp/bcp_create_indexes.log' FROM DUAL;\n" +
        "DECLARE\n" +
        "  CURSOR USERCONSTRAINTCURSOR(INDEXNAME VARCHAR2) IS \n" +
        "    SELECT TABLE_NAME,\n" +
        "           CONSTRAINT_NAME,\n" +
        "           CONSTRAINT_TYPE\n" +
        "    FROM   USER_CONSTRAINTS\n" +
        "    WHERE  CONSTRAINT_NAME = INDEXNAME\n" +
        "           AND CONSTRAINT_TYPE = 'P';\n" +
        "   CURSOR USERINDEXCURSOR IS \n" +
        "     SELECT INDEX_NAME,\n" +
        "            INDEX_TYPE,\n" +
        "            ITYP_NAME,\n" +
        "            TABLE_NAME,\n" +
        "            UNIQUENESS,\n" +
        "            TABLESPACE_NAME,\n" +
        "            PARAMETERS\n" +
        "     FROM   USER_INDEXES\n" +
        "     WHERE  INDEX_TYPE != 'LOB'\n" +
        "       AND  TABLE_NAME NOT LIKE '%_MAXKEY';\n" +
        "     \n" +
        "   CURSOR USERINDEXCOLUMNCURSOR(INDEXNAME VARCHAR2) IS \n" +
        "     SELECT   INDEX_NAME,\n" +
        "              COLUMN_NAME,\n" +
        "              COLUMN_POSITION,\n" +
        "              DESCEND\n" +
        "     FROM     USER_IND_COLUMNS\n" +
        "     WHERE    INDEX_NAME = INDEXNAME\n" +
        "     ORDER BY COLUMN_POSITION;\n" +
        "     \n" +
        "   CURSOR USERINDEXPRESSIONSCURSOR(INDEXNAME_EXP VARCHAR2) IS \n" +
        "     SELECT INDEX_NAME,\n" +
        "            COLUMN_EXPRESSION,\n" +
        "            COLUMN_POSITION\n" +
        "     FROM   USER_IND_EXPRESSIONS\n" +
        "     WHERE  INDEX_NAME = INDEXNAME_EXP;\n" +
        "   CURSOR GEOMMETADATACURSOR IS \n" +
        "     SELECT TABLE_NAME,\n" +
        "            COLUMN_NAME,\n" +
        "            DIMINFO,\n" +
        "            SRID\n" +
        "     FROM   USER_SDO_GEOM_METADATA;\n" +
        "   CURSOR DIMINFOCURSOR(tableName VARCHAR2, columnName VARCHAR2) IS \n" +
        "     SELECT T.SDO_DIMNAME, T.SDO_LB, T.SDO_UB, T.SDO_TOLERANCE \n" +
        "     FROM USER_SDO_GEOM_METADATA U, \n" +
        "     TABLE(U.DIMINFO) T \n" +
        "     WHERE U.TABLE_NAME=tableName and U.COLUMN_NAME=columnName; \n" +
        "   \n" +
        "   USERCONSTRAINTROW      USERCONSTRAINTCURSOR%ROWTYPE;\n" +
        "   USERINDEXPRESSIONSROW  USERINDEXPRESSIONSCURSOR%ROWTYPE;\n" +
        "   CREATE_TO_EXEC         VARCHAR2(1000);\n" +
        "   ALTER_TO_EXEC          VARCHAR2(500);\n" +
        "   MATCHFLAG              NUMBER(1);\n" +
        "   SDO_GEOM_DATA          VARCHAR2(1000);\n" +
        "BEGIN\n" +
        "  FOR GEOMMETADATA IN GEOMMETADATACURSOR LOOP\n" +
        "   SDO_GEOM_DATA := 'INSERT INTO USER_SDO_GEOM_METADATA '\n" +
        "                       ||'(TABLE_NAME, COLUMN_NAME, SRID, DIMINFO) '\n" +
        "                       ||'VALUES('\n" +
        "                       || '''' || GEOMMETADATA.TABLE_NAME || ''', '\n" +
        "                       || '''' || GEOMMETADATA.COLUMN_NAME ||''', '\n" +
        "                       ||GEOMMETADATA.SRID ||', '\n" +
        "                       ||'SDO_DIM_ARRAY(';\n" +
        "                           FOR INFO IN DIMINFOCURSOR(GEOMMETADATA.TABLE_NAME, GEOMMETADATA.COLUMN_NAME) LOOP\n" +
        "                              SDO_GEOM_DATA := SDO_GEOM_DATA || 'MDSYS.SDO_DIM_ELEMENT(''' ||INFO.SDO_DIMNAME ||''',' || INFO.SDO_LB ||', ' ||INFO.SDO_UB||','||INFO.SDO_TOLERANCE||'),';\n" +
        "                           END LOOP;\n" +
        "   SDO_GEOM_DATA:= RTRIM(SDO_GEOM_DATA,',');\n" +
        "   SDO_GEOM_DATA := SDO_GEOM_DATA || '));';\n" +
        "   DBMS_OUTPUT.PUT_LINE(SDO_GEOM_DATA);\n" +
        "  END LOOP;\n" +
        "  FOR USERINDEXROW IN USERINDEXCURSOR LOOP\n" +
        "    OPEN USERCONSTRAINTCURSOR(USERINDEXROW.INDEX_NAME);\n" +
        "    \n" +
        "    FETCH USERCONSTRAINTCURSOR INTO USERCONSTRAINTROW;\n" +
        "    \n" +
        "    IF USERCONSTRAINTCURSOR%NOTFOUND THEN\n" +
        "      CREATE_TO_EXEC := 'CREATE';\n" +
        "      \n" +
        "      IF USERINDEXROW.UNIQUENESS = 'UNIQUE' THEN\n" +
        "        CREATE_TO_EXEC := CREATE_TO_EXEC\n" +
        "                          ||' UNIQUE';\n" +
        "      ELSIF USERINDEXROW.INDEX_TYPE = 'BITMAP' THEN\n" +
        "        CREATE_TO_EXEC := CREATE_TO_EXEC\n" +
        "                          ||' BITMAP';\n" +
        "      END IF;\n" +
        "      \n" +
        "      CREATE_TO_EXEC := CREATE_TO_EXEC\n" +
        "                        ||' INDEX '\n" +
        "                        ||USERINDEXROW.INDEX_NAME\n" +
        "                        ||' ON '\n" +
        "                        ||USERINDEXROW.TABLE_NAME\n" +
        "                        ||' (';\n" +
        "      \n" +
        "      IF USERINDEXROW.INDEX_TYPE = 'FUNCTION-BASED NORMAL' THEN\n" +
        "        FOR USERINDEXCOLUMNROW IN USERINDEXCOLUMNCURSOR(USERINDEXROW.INDEX_NAME) LOOP\n" +
        "          MATCHFLAG := 0;\n" +
        "          \n" +
        "          FOR USERINDEXPRESSIONSROW IN USERINDEXPRESSIONSCURSOR(USERINDEXROW.INDEX_NAME) LOOP\n" +
        "            IF USERINDEXCOLUMNROW.COLUMN_POSITION = USERINDEXPRESSIONSROW.COLUMN_POSITION THEN\n" +
        "              CREATE_TO_EXEC := CREATE_TO_EXEC\n" +
        "                                ||USERINDEXPRESSIONSROW.COLUMN_EXPRESSION\n" +
        "                                ||' '\n" +
        "                                ||USERINDEXCOLUMNROW.DESCEND\n" +
        "                                ||',';\n" +
        "              \n" +
        "              MATCHFLAG := 1;\n" +
        "              \n" +
        "              EXIT;\n" +
        "            END IF;\n" +
        "          END LOOP;\n" +
        "          \n" +
        "          IF MATCHFLAG = 0 THEN\n" +
        "            CREATE_TO_EXEC := CREATE_TO_EXEC\n" +
        "                              ||USERINDEXCOLUMNROW.COLUMN_NAME\n" +
        "                              ||',';\n" +
        "          END IF;\n" +
        "        END LOOP;\n" +
        "      ELSE\n" +
        "        FOR USERINDEXCOLUMNROW IN USERINDEXCOLUMNCURSOR(USERINDEXROW.INDEX_NAME) LOOP\n" +
        "          CREATE_TO_EXEC := CREATE_TO_EXEC\n" +
        "                            ||USERINDEXCOLUMNROW.COLUMN_NAME\n" +
        "                            ||',';\n" +
        "        END LOOP;\n" +
        "      END IF;\n" +
        "      \n" +
        "      CREATE_TO_EXEC := RTRIM(CREATE_TO_EXEC,',');\n" +
        "      \n" +
        "      CREATE_TO_EXEC := CREATE_TO_EXEC\n" +
        "                        ||') ';\n" +
        "      \n" +
        "      IF USERINDEXROW.INDEX_TYPE = 'DOMAIN' AND USERINDEXROW.ITYP_NAME = 'SPATIAL_INDEX' THEN\n" +
        "        CREATE_TO_EXEC := CREATE_TO_EXEC\n" +
        "                          ||' INDEXTYPE IS MDSYS.SPATIAL_INDEX'\n" +
        "                          ||' PARAMETERS('''\n" +
        "                          ||USERINDEXROW.PARAMETERS\n" +
        "                          ||''')';\n" +
        "        ALTER_TO_EXEC := 'ALTER INDEX '\n" +
        "                         ||USERINDEXROW.INDEX_NAME\n" +
        "                         ||' NOPARALLEL;';\n" +
        "      \n" +
        "      ELSE\n" +
        "        CREATE_TO_EXEC := CREATE_TO_EXEC\n" +
        "                          ||' TABLESPACE '\n" +
        "                          ||USERINDEXROW.TABLESPACE_NAME\n" +
        "                          ||' NOLOGGING " + returnParallelStr + "';\n" +
        "        ALTER_TO_EXEC := 'ALTER INDEX '\n" +
        "                         ||USERINDEXROW.INDEX_NAME\n" +
        "                         ||' LOGGING NOPARALLEL;';\n" +
        "      \n" +
        "      END IF;\n" +
        "      \n" +
        "      IF USERINDEXROW.INDEX_TYPE = 'NORMAL/REV' THEN\n" +
        "        CREATE_TO_EXEC := CREATE_TO_EXEC\n" +
        "                          ||' REVERSE;';\n" +
        "      ELSE\n" +
        "        CREATE_TO_EXEC := CREATE_TO_EXEC\n" +
        "                          ||';';\n" +
        "      END IF;\n" +
        "      \n" +
        "      DBMS_OUTPUT.PUT_LINE(CREATE_TO_EXEC);\n" +
        "      \n" +
        "      DBMS_OUTPUT.PUT_LINE(' ');\n" +
        "      \n" +
        "      DBMS_OUTPUT.PUT_LINE(ALTER_TO_EXEC);\n" +
        "      \n" +
        "      DBMS_OUTPUT.PUT_LINE(' ');\n" +
        "    END IF;\n" +
        "    \n" +
        "    CLOSE USERCONSTRAINTCURSOR;\n" +
        "  END LOOP;\n" +
        "END;\n" +
        "/ \n" +
        "\n" +
        "SELECT 'ALTER user mktg default tablespace CC_INDEX;' FROM DUAL;\n" +
        "\n" +
        "SELECT 'SPOOL OFF' FROM DUAL;\n" +
        "\n" +
        "SELECT 'EXIT' FROM DUAL;\n" +
        "\n" +
        "SPOOL OFF\n" +
        "\n" +
        "EXIT\n";
  }

  @Override
  public String getDisableRefConstraintsSQLScript() {
    // Unlike the index scripts, this script runs each statement with EXECUTE IMMEDIATE. Ordering
    // by type descending disables foreign keys ('R') before the primary keys ('P') they reference.
    // Tables named BIN% and %_MAXKEY are left alone.
    return "SPOOL /tmp/bcp_disable_refconstraints.log \n" +
        "\n" +
        "DECLARE\n" +
        "  CURSOR REFUSERCONSTRAINTS IS \n" +
        "    SELECT   TABLE_NAME,\n" +
        "             CONSTRAINT_NAME\n" +
        "    FROM     USER_CONSTRAINTS\n" +
        "    WHERE    CONSTRAINT_TYPE IN ('P','R')\n" +
        "             AND TABLE_NAME NOT LIKE 'BIN%'\n" +
        "             AND TABLE_NAME NOT LIKE '%_MAXKEY'\n" +
        "    ORDER BY CONSTRAINT_TYPE DESC,\n" +
        "             TABLE_NAME,\n" +
        "             CONSTRAINT_NAME;\n" +
        "   CONS_STRING  VARCHAR2(256);\n" +
        "BEGIN\n" +
        "  FOR REFUSERCONSTRAINTSROW IN REFUSERCONSTRAINTS LOOP\n" +
        "    CONS_STRING := 'ALTER TABLE '\n" +
        "                   ||REFUSERCONSTRAINTSROW.TABLE_NAME\n" +
        "                   ||' DISABLE CONSTRAINT '\n" +
        "                   ||REFUSERCONSTRAINTSROW.CONSTRAINT_NAME;\n" +
        "    \n" +
        "    DBMS_OUTPUT.PUT_LINE(CONS_STRING);\n" +
        "    \n" +
        "    EXECUTE IMMEDIATE CONS_STRING;\n" +
        "  END LOOP;\n" +
        "END;\n" +
        "/\n" +
        "SPOOL OFF\n" +
        "\n" +
        "EXIT\n";
  }

  @Override
  public String getEnablePKConstraintsSQLScript() {
    // Re-enables primary keys only, building their indexes in tablespace CC_INDEX. Foreign key
    // constraints are not touched by this script.
    return "SPOOL /tmp/bcp_enable_pk.log \n" +
        "\n" +
        "DECLARE\n" +
        "  CURSOR REFUSERCONSTRAINTS IS \n" +
        "    SELECT   TABLE_NAME,\n" +
        "             CONSTRAINT_NAME\n" +
        "    FROM     USER_CONSTRAINTS\n" +
        "    WHERE    CONSTRAINT_TYPE = 'P' \n" +
        "             AND TABLE_NAME NOT LIKE 'BIN%'\n" +
        "             AND TABLE_NAME NOT LIKE '%_MAXKEY'\n" +
        "    ORDER BY TABLE_NAME;\n" +
        "   CONS_STRING  VARCHAR2(256);\n" +
        "BEGIN\n" +
        "  FOR REFUSERCONSTRAINTSROW IN REFUSERCONSTRAINTS LOOP\n" +
        "    CONS_STRING := 'ALTER TABLE '\n" +
        "                   ||REFUSERCONSTRAINTSROW.TABLE_NAME\n" +
        "                   ||' ENABLE CONSTRAINT '\n" +
        "                   ||REFUSERCONSTRAINTSROW.CONSTRAINT_NAME\n" +
        "                   ||' USING INDEX TABLESPACE CC_INDEX';\n" +
        "    \n" +
        "    DBMS_OUTPUT.PUT_LINE(CONS_STRING);\n" +
        "    \n" +
        "    EXECUTE IMMEDIATE CONS_STRING;\n" +
        "  END LOOP;\n" +
        "END;\n" +
        "/\n" +
        "SPOOL OFF\n" +
        "\n" +
        "EXIT\n";
  }

  @Override
  public String getNullClobSqlScript(String product) {
    StringBuilder sb = new StringBuilder();
    sb.append("VARIABLE tab_cols VARCHAR2(4000)").append("\n");
    sb.append("DECLARE").append("\n");
    sb.append("  tab_name user_tab_cols.TABLE_NAME%TYPE;").append("\n");
    sb.append("  col_name user_tab_cols.COLUMN_NAME%TYPE;").append("\n");
    sb.append("  sql_stmt VARCHAR2(256);").append("\n");
    sb.append("  tab_col_pairs VARCHAR2(32767) := 'TABLE / COLUMN PAIRS:").append("\n").append("';").append("\n");
    sb.append("  CURSOR clobCursor IS").append("\n");
    sb.append("    SELECT TABLE_NAME,COLUMN_NAME").append("\n");
    sb.append("    FROM user_tab_cols").append("\n");
    sb.append("    WHERE DATA_TYPE = 'CLOB'").append("\n");
    sb.append("    AND TABLE_NAME LIKE '").append(product.toUpperCase()).append("%';").append("\n");
    sb.append("BEGIN").append("\n");
    sb.append("  OPEN clobCursor;").append("\n");
    sb.append("  LOOP").append("\n");
    sb.append("    FETCH clobCursor INTO tab_name,col_name;").append("\n");
    sb.append("    EXIT WHEN clobCursor%NOTFOUND;").append("\n");
    // DBMS_LOB.SUBSTR(col, 6) takes the first six characters, which are compared with '[NULL]'.
    // The doubled quotes become single quotes inside the dynamic statement.
    sb.append("    sql_stmt := 'UPDATE ' || tab_name || ' SET ' || col_name || ' = NULL WHERE TO_CHAR(DBMS_LOB.SUBSTR(' || col_name || ',")
        .append(NULL_INDICATOR_MINUS_TAB.length()).append(")) = ''").append(NULL_INDICATOR_MINUS_TAB).append("''';").append("\n");
    sb.append("    tab_col_pairs := tab_col_pairs || '").append("\n").append("' || tab_name || ', ' || col_name;").append("\n");
    sb.append("    EXECUTE IMMEDIATE sql_stmt;").append("\n");
    sb.append("    :tab_cols := tab_col_pairs;").append("\n");
    sb.append("  END LOOP;").append("\n");
    sb.append("  CLOSE clobCursor;").append("\n");
    sb.append("END;").append("\n");
    // The "." line ends the PL/SQL buffer without running it, and "run" then executes it.
    sb.append(".").append("\n");
    sb.append("run;").append("\n");
    sb.append("PRINT :tab_cols;").append("\n");
    sb.append("quit;\n");
    return sb.toString();
  }

  @Override
  public String getNullSpatialPointSqlScript(String product) {
    StringBuilder sb = new StringBuilder();
    sb.append("VARIABLE tab_cols VARCHAR2(4000)").append("\n");
    sb.append("DECLARE").append("\n");
    sb.append("  tab_name user_tab_cols.TABLE_NAME%TYPE;").append("\n");
    sb.append("  col_name user_tab_cols.COLUMN_NAME%TYPE;").append("\n");
    sb.append("  sql_stmt VARCHAR2(256);").append("\n");
    sb.append("  tab_col_pairs VARCHAR2(32767) := 'TABLE / COLUMN PAIRS:").append("\n").append("';").append("\n");
    sb.append("  CURSOR spCursor IS").append("\n");
    sb.append("    SELECT TABLE_NAME,COLUMN_NAME").append("\n");
    sb.append("    FROM user_tab_cols").append("\n");
    sb.append("    WHERE DATA_TYPE = 'SDO_GEOMETRY'").append("\n");
    sb.append("    AND TABLE_NAME LIKE '").append(product.toUpperCase()).append("%';").append("\n");
    sb.append("BEGIN").append("\n");
    sb.append("  OPEN spCursor;").append("\n");
    sb.append("  LOOP").append("\n");
    sb.append("    FETCH spCursor INTO tab_name,col_name;").append("\n");
    sb.append("    EXIT WHEN spCursor%NOTFOUND;").append("\n");
    sb.append("    sql_stmt := 'UPDATE ' || tab_name || ' t SET t.' || col_name || ' = NULL WHERE t.' || col_name || '.SDO_POINT.X = " + NULL_SPATIAL_COORDINATE + "';").append("\n");
    sb.append("    tab_col_pairs := tab_col_pairs || '").append("\n").append("' || tab_name || ', ' || col_name;").append("\n");
    sb.append("    EXECUTE IMMEDIATE sql_stmt;").append("\n");
    sb.append("    :tab_cols := tab_col_pairs;").append("\n");
    sb.append("  END LOOP;").append("\n");
    sb.append("  CLOSE spCursor;").append("\n");
    sb.append("END;").append("\n");
    sb.append(".").append("\n");
    sb.append("run;").append("\n");
    sb.append("PRINT :tab_cols;").append("\n");
    sb.append("quit;\n");
    return sb.toString();
  }

  @Override
  public boolean needToEnclose(String value) {
    // A field in a data file cannot contain any included quotation marks
    // unless the entire field is enclosed in quotation marks.
    return value.contains("\"");
  }
}
