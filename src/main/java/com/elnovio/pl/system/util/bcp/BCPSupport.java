/*
 * Describes, per database type, how bulk-load files are formatted (separators, null text,
 * enclosure, clob encoding, headers, character set) and which helper SQL scripts surround a load.
 * A single shared instance is chosen from the current database type on first use of getInstance,
 * or set directly with setInstance. The script builders here each append statements followed by
 * the subclass's statement separator and a newline, then pass the text through getWrapSQLScript.
 * Subclasses decide whether constraint scripts are produced at all through
 * requiresEnableConstraintsAfterLoad.
 */
package com.elnovio.pl.system.util.bcp;

import com.elnovio.pl.system.database.DBType;
import com.elnovio.pl.system.database.Database;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.metadata.DBColumnMetadata;
import com.elnovio.pl.system.database.metadata.TableMetadata;

import entity.MaxKey;

import gw.api.webservice.systemTools.UpdateTableStatisticsData;
import gw.pl.util.PlatformUtil;

import java.io.IOException;
import java.io.Writer;
import java.util.Date;
import java.util.List;

public abstract class BCPSupport {

  /**
   * The temporary directory depends on the platform, and the two constraint spool file paths below
   * are built from it when the class is initialised.
   */
  public static final String TMP_DIR = PlatformUtil.isWindows() ? "c:\\tmp\\" : "/tmp/";
  public static final String SET_MAX_KEYS_SCRIPT = "set_maxkeys.sql";
  public static final String UPDATE_STATISTICS_SCRIPT = "update_statistics.sql";
  public static final String RESET_DATES_TEMPLATE_SCRIPT = "reset_dates_template.sql";
  public static final String ENABLE_CONSTRAINTS_SCRIPT = "enable_constraints.sql";
  public static final String ENABLE_CONSTRAINTS_SCRIPT2 = "enable_constraints2.sql";
  public static final String BCP_CONSTRAINTS_SPOOLFILE = TMP_DIR + "enable_constraints.log";
  public static final String BCP_CONSTRAINTS_SPOOLFILE2 = TMP_DIR + "enable_constraints2.log";

  public static final String DROP_INDEXES_SCRIPT = "dr_indexes.sql";
  public static final String DROP_INDEXES_COMMANDS = "drop_indexes.sql";
  public static final String DROP_INDEXES_COMMANDS_SPOOLFILE = "drop_indexes.log";
  public static final String CREATE_INDEXES_SCRIPT = "cr_indexes.sql";
  public static final String CREATE_INDEXES_COMMANDS = "create_indexes.sql";
  public static final String CREATE_INDEXES_COMMANDS_SPOOLFILE = "create_indexes.log";

  public static final String DISABLE_REFCONS_SCRIPT = "disable_refconstraints.sql";
  public static final String DISABLE_REFCONS_SPOOLFILE = "disable_refconstraints.log";
  public static final String ENABLE_PK_SCRIPT = "enable_pk.sql";
  public static final String ENABLE_PK_SPOOLFILE = "enable_pk.log";

  public static final String DATA_DESCRIPTION_FILE = "datadesc.txt";

  public static final String STATS_FILE = "stats.txt";

  // Separator in the bcp file names between the prefix, the table, the file index, and the part index.
  public static final String BCP_NAME_SEPARATOR = "_";
  // File prefix for all bcp files.
  public static final String BCP_STANDARD_PREFIX = "bcp_";
  // Inserted before the file index in the bcp file name.
  public static final String BCP_FILEINDEX_PREFIX = "_FILE";

  // Inserted before the part index in the bcp file name.
  public static final String BCP_FILEPART_PREFIX = "_PART";

  public static final String BCP_SEED = "seed";

  // sql file location for generating drop indexes scripts
  public static final String DROP_INDEXES_SQL_FILE = "/tmp/bcp_drop_indexes.sql";

  // sql file location for generating create indexes scripts
  public static final String CREATE_INDEXES_SQL_FILE = "/tmp/bcp_create_indexes.sql";

  /**
   * Shared instance used by every caller of getInstance, including the staging file's row-number
   * check.
   */
  private static BCPSupport _instance;

  protected BCPSupport() {
  }

  /**
   * Replaces the shared instance; getInstance then returns it without consulting the database
   * type.
   */
  static void setInstance(BCPSupport instance) {
    _instance = instance;
  }

  /**
   * The instance is created lazily on the first call and then reused, unless setInstance replaced
   * it. Any type other than SQL Server, Oracle, H2 or PostgreSQL throws.
   */
  public static BCPSupport getInstance() {
    if (_instance == null) {
      // The checks run in order, so the first matching database type decides the subclass.
      if (DBType.getCurrentType().isSQLServer()) {
        _instance = new BCPSupportSQLServer();
      } else if (DBType.getCurrentType().isOracle()) {
        _instance = new BCPSupportOracle();
      } else if (DBType.getCurrentType().isH2()) {
        _instance = new BCPSupportH2();
      } else if (DBType.getCurrentType() == DBType.POSTGRESQL) {
        _instance = new BCPSupportPostgreSQL();
      } else {
        throw new IllegalArgumentException("Unknown database type, unable to create an appropriate BCPSupport");
      }
    }
    return _instance;
  }

  public abstract List<String> getOrderedColumnNameList(BCPFile bcpFile);

  public abstract String getRowSeparator();

  public abstract String getStringEnclosure();

  public abstract String getNullString();

  public abstract String getColumnSeparator();

  public abstract String getSQLStatementSeparator();

  /**
   * The blob hooks throw by default, so a subclass that writes blob columns must override both
   * this and appendColumnSeparatorAfterBlob.
   */
  public String encodeBlob(byte[] blobValue, BCPBlobFile blobFile) {
    throw new UnsupportedOperationException();
  }

  public boolean appendColumnSeparatorAfterBlob() {
    throw new UnsupportedOperationException();
  }

  public abstract String encodeClob(String clobValue, BCPClobFile clobFile);

  public abstract boolean appendColumnSeparatorAfterClob();

  public abstract String getBCPFileHeader(BCPFile bcpFile);

  public String getStreamCharacterSet() {
    return "UTF-8";
  }

  public void writeBCPFileHeader(Writer writer, BCPFile bcpFile) throws IOException {
    // The header is taken from the shared instance rather than from this object; a null header
    // writes nothing, while an empty string is still passed to bcpFile.write.
    String bcpFileHeader = BCPSupport.getInstance().getBCPFileHeader( bcpFile );
    if (bcpFileHeader != null) {
      bcpFile.write(bcpFileHeader);
    }
  }

  public abstract String getDateResetTemplateSQLScript(BCPFileManager bcpFileMgr, Date now);

  public String getSetMaxKeySQLScript(BCPFileManager fileMgr) {
    // set each main table's MaxKey row to the table's current max id
    StringBuilder buf = new StringBuilder();
    // The list is untyped, so each element is cast to BCPFile.
    List bcpFiles = fileMgr.getBCPFiles();
    for (Object bcpFile1 : bcpFiles) {
      BCPFile bcpFile = (BCPFile) bcpFile1;
      if (!(bcpFile instanceof BCPMainTableFile)) {
        // only main table files are considered
        continue;
      }

      String tableName = bcpFile.getTableName();
      long maxId = bcpFile.getMaxId();

      // skip tables for which no max id was recorded
      if (maxId == 0) {
        continue;
      }

      // The statement sets the table's MaxKey row to the table's actual max(id) at run time, with
      // the null-value expression giving 0 for an empty table; the recorded maxId only decides
      // whether the statement is emitted. For table T this yields update on the MaxKey table set
      // its key column to the max id of T where the entity table name column is 'T'.
      String sql = "update " + TableMetadata.getTableName(MaxKey.TYPE.get())
          + " set " + DBColumnMetadata.getColumn(MaxKey.MAXKEY_PROP.get()).getColumnName()
          + " = (select " + DatabaseDependencies.getDatabase().getDBSupport().getNVLExpression("max(id)", 0)
          + " from " + tableName
          + ") where " + DBColumnMetadata.getColumn(MaxKey.ENTITYTABLENAME_PROP.get()).getColumnName()
          + " = '" + tableName + "'";

      buf.append(sql);
      buf.append(getSQLStatementSeparator());
      buf.append("\n");
    }
    return getWrapSQLScript(buf.toString());
  }

  public String getUpdateStatisticsSQLScript() {
    StringBuilder buf = new StringBuilder();

    // Each statistics entry may carry several statements, and every one gets its own separator and
    // newline.
    UpdateTableStatisticsData[] statsData = DatabaseDependencies.getDatabase().getDBStatisticsSupport().getUpdateDatabaseStatisticsStatements();

    for (UpdateTableStatisticsData aStatsData : statsData) {
      String[] sqlStatements = aStatsData.getStatisticsUpdateStatements();
      // each command would have the separator added to it.
      for (String sql : sqlStatements) {
        buf.append(sql);
        buf.append(getSQLStatementSeparator());
        buf.append("\n");
      }
    }
    return getWrapSQLScript(buf.toString());
  }

  public String getEnableConstraintsSQLScript() {
    // When no constraint enabling is needed, an empty string is returned without any wrapping.
    if( !requiresEnableConstraintsAfterLoad() ){
      return "";
    }
    // return sql script that makes sure all constraints are enabled after the data load
    String[] sqlStatements = getDatabase().getDBCatalogSupport().getEnableReferentialIntegritySQL();
    StringBuilder buf = new StringBuilder();

    for (String sql : sqlStatements) {
      buf.append(sql);
      buf.append(getSQLStatementSeparator());
      buf.append("\n");
    }

    // The spool file is handed to the two-argument wrapper, whose default ignores it and wraps as
    // usual.
    return getWrapSQLScript(buf.toString(), BCP_CONSTRAINTS_SPOOLFILE);
  }

  // Same as getEnableConstraintsSQLScript, but spools to the second log file.
  public String getEnableConstraintsSQLScript2(){

    if( !requiresEnableConstraintsAfterLoad() ){
      return "";
    }

    // return sql script that makes sure all constraints are enabled after the data load
    String[] sqlStatements = getDatabase().getDBCatalogSupport().getEnableReferentialIntegritySQL();
    StringBuilder buf = new StringBuilder();

    for (String sql : sqlStatements) {
      buf.append(sql);
      buf.append(getSQLStatementSeparator());
      buf.append("\n");
    }

    return getWrapSQLScript(buf.toString(), BCP_CONSTRAINTS_SPOOLFILE2);
  }

  /**
   * False by default, so staging files write RowNumber as null unless a subclass overrides this.
   */
  public boolean includeRowNumber() {
    return false;
  }

  protected abstract String getDatabaseType();

  protected abstract String getWrapSQLScript(String sqlScript);

  /**
   * Subclasses can override this to route the script's output to spoolFile.
   */
  protected String getWrapSQLScript(String sqlScript, String spoolFile) {
    return getWrapSQLScript(sqlScript);
  }

  public abstract boolean requiresEnableConstraintsAfterLoad();

  protected Database getDatabase() {
    return DatabaseDependencies.getDatabase();
  }

  public abstract String getDropIndexesSQLScript();

  public abstract String getCreateIndexesSQLScript();

  public abstract String getDisableRefConstraintsSQLScript();

  public abstract String getEnablePKConstraintsSQLScript();

  /**
   * No extra script is needed by default for null clob or spatial point values.
   */
  public String getNullClobSqlScript(String product) {
    return "";
  }

  public String getNullSpatialPointSqlScript(String product) {
    return "";
  }

  /**
   * No value is enclosed by default.
   */
  public boolean needToEnclose(String value) {
    return false;
  }
}
