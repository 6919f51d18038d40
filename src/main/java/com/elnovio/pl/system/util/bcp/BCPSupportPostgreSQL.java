/*
 * Supplies the PostgreSQL-specific text format and SQL used when bulk-load files are produced and
 * loaded. This covers tab-separated rows with an explicit row marker, empty-string nulls and
 * inline clobs, with column order read from the live catalog. It also builds a script that shifts
 * every timestamp column by a single interval. The drop- and create-index scripts are
 * meta-scripts: when run through psql they print the actual DDL statements into files under /tmp,
 * and the PostgreSQL command builder runs those files before and after a test load.
 */
package com.elnovio.pl.system.util.bcp;

import com.google.common.collect.ImmutableList;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.directaccess.DictionaryQueryBuilder;
import com.elnovio.pl.system.database.directaccess.DictionaryQueryRow;
import com.elnovio.pl.system.database.support.PostgreSQLSupport;

import gw.datatype.GWJdbcType;

import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

class BCPSupportPostgreSQL extends BCPSupport {

  @Override
  protected String getDatabaseType() {
    return "PostgreSQL";
  }

  @Override
  public String getRowSeparator() {
    // Special marker ending each row
    return "[STOP]\r\n";
  }

  /**
   * Pairs with the "WITH NULL ''" option of the \copy command, so an empty field loads as NULL. An
   * actual empty string cannot be distinguished from null in this format.
   */
  @Override
  public String getNullString() {
    return "";
  }

  @Override
  public String getColumnSeparator() {
    // Tab character, this is the default column separator for Postgresql copy command.
    return "\t";
  }

  /**
   * Values are written without quotes, so the tab and row separators are the only field
   * boundaries.
   */
  @Override
  public String getStringEnclosure() {
    return "";
  }

  @Override
  public String encodeClob(String clobValue, BCPClobFile clobFile) {
    if (clobValue == null) {
      // A null clob is written as the null string
      return getNullString();
    }
    // The clob text is written inline in the row; the clob file argument plays no part in the
    // result.
    return clobValue;
  }

  @Override
  public boolean appendColumnSeparatorAfterClob() {
    return true;
  }

  @Override
  public String getSQLStatementSeparator() {
    return ";";
  }

  /**
   * Builds a PL/pgSQL anonymous block. Each statement inside the block is terminated with ';' and
   * the block itself ends at "END $$" without one. The script reads the table list from the file
   * manager and the column list from the database catalog, so the database must be reachable when
   * this runs.
   */
  @Override
  public String getDateResetTemplateSQLScript(BCPFileManager bcpFileMgr, Date now) {
    StringBuilder buf = new StringBuilder();
    PostgreSQLSupport dbSupport = new PostgreSQLSupport();
    Timestamp timestamp = new Timestamp(now.getTime());

    buf.append("-- Run the following script to reset all date columns.\n")
            .append("-- All dates will be moved back the difference between <now> and\n")
            .append("-- and when the data was generated, ").append(timestamp.toString()).append('\n')
            .append("DO $$\n")
            .append("DECLARE diff interval;")
            .append('\n')
            .append("BEGIN\n")
            .append("  diff := ");
    // The millisecond difference between the generation timestamp and current_timestamp is
    // converted to an interval by multiplying it by one millisecond.
    buf.append(dbSupport.getDiffInMillisecsSQL(dbSupport.getSQLStringValue(timestamp, GWJdbcType.TIMESTAMP),
            "current_timestamp")).append(" * interval '1 millisecond';\n");

    List<BCPFile> bcpFiles = bcpFileMgr.getBCPFiles();
    for (BCPFile bcpFile : bcpFiles) {
      // Each table gets one UPDATE covering all of its timestamp columns. For example, a table
      // with CreateTime and UpdateTime produces "UPDATE t SET CreateTime = CreateTime - diff,
      // UpdateTime = UpdateTime - diff;". A table with no timestamp columns contributes nothing.
      List<String> columnNameList = getOrderedColumnNameList(bcpFile);
      int dateColumns = 0;
      for (String columnName : columnNameList) {
        if (bcpFile.isTimestamp(columnName)) {
          if (dateColumns > 0) {
            buf.append(", ");
          } else {
            buf.append("  UPDATE ").append(bcpFile.getTableName()).append(" SET ");
          }
          buf.append(columnName).append(" = ").append(columnName).append(" - diff");
          dateColumns++;
        }
      }
      if (dateColumns > 0) {
        buf.append(";\n");
      }
    }
    buf.append("END $$\n");
    return buf.toString();
  }

  @Override
  public String getBCPFileHeader(BCPFile bcpFile) {
    return ""; // PostgreSQL does not require our bcp files to have headers
  }

  @Override
  public List<String> getOrderedColumnNameList(BCPFile bcpFile) {
    // relname is compared in lower case, which is how PostgreSQL stores unquoted identifiers.
    // attnum >= 1 skips the system columns, which have non-positive numbers. Ordering by attnum
    // gives the table's physical column order.
    DictionaryQueryBuilder queryBuilder = new DictionaryQueryBuilder()
            .append("SELECT attname FROM pg_attribute pa INNER JOIN pg_class pc ON pa.attrelid = pc.oid WHERE pc.relname = ").
                    appendAsBindVariable(bcpFile.getTableName().toLowerCase())
            .append(" AND pa.attnum >= 1")
            .append(" ORDER BY pa.attnum");

    List<DictionaryQueryRow> results = DatabaseDependencies.getDatabaseAccessor().readDictionary(queryBuilder);

    ImmutableList.Builder<String> orderedColumnNames = ImmutableList.builder();
    for (DictionaryQueryRow result : results) {
      orderedColumnNames.add(result.getColumnValue(String.class, "attname"));
    }

    // The result is an immutable list, and it is empty if the table is not found.
    return orderedColumnNames.build();
  }

  @Override
  protected String getWrapSQLScript(String sqlScript) {
    return sqlScript;
  }

  /**
   * \o redirects the query output to the file and \t switches to tuples-only output, so the file
   * holds bare DROP statements ready to run. The first query drops only indexes that have no
   * internal ('i') dependency, meaning indexes not created by a constraint. The second query drops
   * foreign key, primary key and unique constraints, which removes their indexes along with them.
   */
  @Override
  public String getDropIndexesSQLScript() {
    // \o file; - send the next output to specified file
    // \t      - show / don't show column names
    return "\\o /tmp/bcp_drop_indexes.sql\n" +
            "\\t\n" +
            // drop indexes that are not owned by a constraint
            "SELECT 'DROP INDEX ' || relname || ' CASCADE;'" +
            " FROM pg_class c WHERE c.relkind = 'i'" +
            " AND NOT EXISTS (" +
            "   SELECT 1" +
            "    FROM pg_depend d" +
            "   WHERE d.objid = c.oid" +
            "   AND d.deptype = 'i') AND" + appendExcludePgInternalObjects("c") + ";\n" +
            // foreign key, primary key and unique constraints
            "SELECT 'ALTER TABLE ' || l.relname || ' DROP CONSTRAINT IF EXISTS ' || c.conname || ' CASCADE;'" +
            " FROM pg_constraint c" +
            " INNER JOIN pg_class l" +
            "    ON c.conrelid = l.oid" +
            " WHERE c.contype IN ('f', 'p', 'u') AND" + appendExcludePgInternalObjects("l") + ";\n";
  }

  /**
   * Order matters: primary keys are created first so the foreign keys that reference them can be
   * added, then the remaining non-primary indexes. Unique indexes rebuilt in that step are then
   * attached as deferrable unique constraints with USING INDEX. The leading "\timing on" line is
   * written into the output file, so running that file reports each statement's duration.
   */
  @Override
  public String getCreateIndexesSQLScript() {
    // \o file; - send the next output to specified file
    // \t      - show / don't show column names
    return "\\o /tmp/bcp_create_indexes.sql\n" +
            "\\t\n" +
            // re-create the primary key constraints
            "SELECT '\\timing on'; " + // Enables display of how long each SQL statement takes, in milliseconds.
            "SELECT 'ALTER TABLE ' || tab.relname" +
            "         || ' ADD CONSTRAINT ' || c.conname" +
            "         || ' ' || pg_get_constraintdef(c.oid)" +
            "         || COALESCE(' USING INDEX TABLESPACE ' || tsp.spcname, '') || ';'" +
            " FROM pg_constraint c" +
            " INNER JOIN pg_class tab ON tab.oid = c.conrelid" +
            " INNER JOIN pg_class idx ON idx.oid = c.conindid" +
            " LEFT JOIN pg_tablespace tsp ON tsp.oid = idx.reltablespace" +
            " WHERE c.contype = 'p' AND " + appendExcludePgInternalObjects("tab") +
            " ORDER BY c.conname ;\n" +
            // re-create the foreign key constraints
            "SELECT 'ALTER TABLE ' || tab.relname || ' ADD ' || pg_get_constraintdef(c.oid) || ';'" +
            " FROM pg_constraint c" +
            " INNER JOIN pg_class tab ON tab.oid = c.conrelid" +
            " WHERE c.contype = 'f' AND " + appendExcludePgInternalObjects("tab") +
            " ORDER BY c.conname;\n" +
            // building indexes definitions, including the table space definition
            "SELECT pg_get_indexdef(pi.indexrelid) || COALESCE(' TABLESPACE ' || tsp.spcname, '') || ';'\n" +
            " FROM pg_index pi" +
            " INNER JOIN pg_class tab ON tab.oid = pi.indrelid" +
            " INNER JOIN pg_class idx ON idx.oid = pi.indexrelid" +
            " LEFT JOIN pg_tablespace tsp ON tsp.oid = idx.reltablespace" +
            " WHERE tab.relkind ='r' AND idx.relkind = 'i' AND pi.indisprimary=false AND" + appendExcludePgInternalObjects("tab") +
            " ORDER BY tab.relname, idx.relname;\n" +
            // adding the unique constraints using existing unique indexes
            "SELECT 'ALTER TABLE ' || tab.relname || ' ADD CONSTRAINT ' || cl.relname || ' UNIQUE USING INDEX ' || cl.relname || ' DEFERRABLE INITIALLY IMMEDIATE;'" +
            " FROM pg_constraint co" +
            " INNER JOIN pg_class cl ON co.conindid = cl.oid" +
            " INNER JOIN pg_class tab ON co.conrelid = tab.oid" +
            " INNER JOIN pg_index ix ON cl.oid = ix.indexrelid" +
            " WHERE co.contype = 'u' AND co.condeferrable AND cl.relkind = 'i' AND ix.indisunique AND" + appendExcludePgInternalObjects("tab") +
            " ORDER BY co.conname;";
  }

  /**
   * For alias "c" this returns " c.relname NOT LIKE 'pg_%' AND c.relname != 'spatial_ref_sys' ".
   * The leading and trailing spaces are needed because callers join it directly to "AND" and to
   * the following clause.
   */
  private String appendExcludePgInternalObjects(String tableAlias) {
    // added to exclude PostgreSQL internals or extensions such as PostGIS
    return " " + tableAlias + ".relname NOT LIKE 'pg_%' AND " + tableAlias + ".relname != 'spatial_ref_sys' ";
  }

  /**
   * Returns false, and the two scripts below are empty, so no separate PK-enable or
   * reference-disable SQL is produced for PostgreSQL.
   */
  @Override
  public boolean requiresEnableConstraintsAfterLoad() {
    return false;
  }

  @Override
  public String getEnablePKConstraintsSQLScript() {
    return "";
  }

  @Override
  public String getDisableRefConstraintsSQLScript() {
    return "";
  }

}
