// Stand-in for the platform's main table of an entity type, with the ID and PublicID columns every
// keyable table has. The stand-in knows no other columns. Its shadow table (shadow table prefix and the
// part of the name from "_" on) holds the saved rows of each data set, named in the column shadowDataSet
// (null for the default data set); the SQL runs on the started stand-in database.
package com.elnovio.pl.system.database.datamodel;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.schema.SchemaConstants;

import java.util.ArrayList;
import java.util.List;

public class DBTable extends AbstractDBTable {
  private static final String SHADOW_DATA_SET_COLUMN = "shadowDataSet";

  private final String _name;

  public DBTable(String name) {
    _name = name;
  }

  public String getName() {
    return _name;
  }

  public SourceColumn getIdColumn() {
    return new SourceColumn("ID");
  }

  public SourceColumn getPublicIDColumn() {
    return new SourceColumn("PublicID");
  }

  public boolean isTemporary() {
    return false;
  }

  /** The column of the table in the started database, with the stand-in data type of its SQL type; null if it has none. */
  public DBColumn getDBColumn(String columnName) {
    gw.datatype.IDataType dataType = DatabaseDependencies.getDatabase().getDBCatalogSupport().getColumnDataType(_name, columnName);
    return dataType == null ? null : new SourceColumn(columnName, dataType);
  }

  /** The staging table of the table; the stand-in has none. */
  public DBStagingTable getStagingTable() {
    return null;
  }

  public void deleteContentsOfSourceTable() {
    DatabaseDependencies.getDatabaseAccessor().execute("DELETE FROM " + _name);
  }

  public void deleteContentsOfShadowTable(String dataset) {
    execute("DELETE FROM " + getShadowTableName() + " WHERE " + dataSetCondition(dataset), dataset);
  }

  public void copyFromSourceTableToShadowTable(String dataset) {
    String columns = String.join(", ", getColumns());
    execute("INSERT INTO " + getShadowTableName() + " (" + columns + ", " + SHADOW_DATA_SET_COLUMN + ") SELECT " + columns
            + ", CAST(? AS VARCHAR(255)) FROM " + _name, dataset);
  }

  public void copyFromShadowTableToSourceTable(String dataset) {
    String columns = String.join(", ", getColumns());
    execute("INSERT INTO " + _name + " (" + columns + ") SELECT " + columns + " FROM " + getShadowTableName()
            + " WHERE " + dataSetCondition(dataset), dataset);
  }

  /** Whether the shadow table exists with the table's columns and the data set column. */
  public boolean isShadowTableUpToDate() {
    List<String> expected = new ArrayList<>();
    for (String column : getColumns()) {
      expected.add(column.toLowerCase());
    }
    expected.add(SHADOW_DATA_SET_COLUMN.toLowerCase());
    List<String> actual = new ArrayList<>();
    for (String column : DatabaseDependencies.getDatabase().getDBCatalogSupport().getColumns(getShadowTableName())) {
      actual.add(column.toLowerCase());
    }
    return actual.equals(expected);
  }

  /** (Re)creates the empty shadow table, as the upgrader does when it finds it missing or out of date. */
  public void createShadowTable() {
    if (DatabaseDependencies.getDatabase().getDBCatalogSupport().tableExists(getShadowTableName())) {
      DatabaseDependencies.getDatabaseAccessor().execute("DROP TABLE " + getShadowTableName());
    }
    DatabaseDependencies.getDatabaseAccessor().execute("CREATE TABLE " + getShadowTableName() + " AS SELECT * FROM " + _name + " WHERE 1 = 0");
    DatabaseDependencies.getDatabaseAccessor().execute("ALTER TABLE " + getShadowTableName() + " ADD COLUMN " + SHADOW_DATA_SET_COLUMN + " VARCHAR(255)");
  }

  private List<String> getColumns() {
    return DatabaseDependencies.getDatabase().getDBCatalogSupport().getColumns(_name);
  }

  private static String dataSetCondition(String dataset) {
    return dataset == null ? SHADOW_DATA_SET_COLUMN + " IS NULL" : SHADOW_DATA_SET_COLUMN + " = ?";
  }

  /** Runs the statement with the data set as its parameter, where it has one. */
  private static void execute(String sql, String dataset) {
    if (sql.contains("?")) {
      DatabaseDependencies.getDatabaseAccessor().execute(sql, dataset);
    } else {
      DatabaseDependencies.getDatabaseAccessor().execute(sql);
    }
  }

  private String getShadowTableName() {
    String prefix = SchemaConstants.getConstants().getShadowTablePrefix();
    return prefix + _name.substring(_name.indexOf('_'));
  }
}
