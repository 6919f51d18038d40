// Stand-in for the platform's database catalog support: it reads the catalog of the started stand-in database
// (without one there are no tables); it has no constraints to enable.
package com.elnovio.pl.system.database;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DBCatalogSupport {
  public String[] getEnableReferentialIntegritySQL() {
    return new String[0];
  }

  /** The columns of the table as the catalog describes them; none without the table. */
  public com.elnovio.pl.system.database.datamodel.ColumnSchema[] getColumnSchemas(String tableName) {
    List<String> names = getColumns(tableName);
    com.elnovio.pl.system.database.datamodel.ColumnSchema[] schemas = new com.elnovio.pl.system.database.datamodel.ColumnSchema[names.size()];
    for (int i = 0; i < schemas.length; i++) {
      schemas[i] = new com.elnovio.pl.system.database.datamodel.ColumnSchema(names.get(i));
    }
    return schemas;
  }

  public boolean columnExists(String tableName, String columnName) {
    for (String column : getColumns(tableName)) {
      if (column.equalsIgnoreCase(columnName)) {
        return true;
      }
    }
    return false;
  }

  /** The name of the table's primary key constraint, or null. */
  public String getPrimaryKeyName(String tableName) {
    Database database = DatabaseDependencies.getDatabase();
    if (!database.isStarted()) {
      return null;
    }
    try (Connection connection = database.getConnectionPool().getConnection()) {
      for (String name : new String[]{tableName, tableName.toUpperCase(), tableName.toLowerCase()}) {
        try (ResultSet rs = connection.getMetaData().getPrimaryKeys(null, com.elnovio.pl.system.database.DataModel.currentSchema(connection), name)) {
          if (rs.next()) {
            return rs.getString("PK_NAME");
          }
        }
      }
    } catch (SQLException e) {
      throw new RuntimeException(e);
    }
    return null;
  }

  /** Whether the database has the table (in any letter case). */
  public boolean tableExists(String tableName) {
    return !getColumns(tableName).isEmpty();
  }

  /** The stand-in data type of the column's SQL type (text of its length, integers, bit, datetime, decimal); null without the column. */
  public gw.datatype.IDataType getColumnDataType(String tableName, String columnName) {
    Database database = DatabaseDependencies.getDatabase();
    if (!database.isStarted()) {
      return null;
    }
    try (Connection connection = database.getConnectionPool().getConnection()) {
      DatabaseMetaData metaData = connection.getMetaData();
      for (String table : new String[]{tableName, tableName.toUpperCase(), tableName.toLowerCase()}) {
        try (ResultSet rs = metaData.getColumns(null, connection.getSchema(), table, null)) {
          while (rs.next()) {
            if (rs.getString("COLUMN_NAME").equalsIgnoreCase(columnName)) {
              return dataTypeOf(rs.getInt("DATA_TYPE"), rs.getInt("COLUMN_SIZE"));
            }
          }
        }
      }
    } catch (SQLException e) {
      throw new RuntimeException(e);
    }
    return null;
  }

  private static gw.datatype.IDataType dataTypeOf(int sqlType, int size) {
    switch (sqlType) {
      case java.sql.Types.BIGINT:
        return com.elnovio.commons.entity.type2.StandInDataType.named("longint");
      case java.sql.Types.INTEGER:
      case java.sql.Types.SMALLINT:
        return com.elnovio.commons.entity.type2.StandInDataType.named("integer");
      case java.sql.Types.BIT:
      case java.sql.Types.BOOLEAN:
        return com.elnovio.commons.entity.type2.StandInDataType.named("bit");
      case java.sql.Types.TIMESTAMP:
      case java.sql.Types.DATE:
        return com.elnovio.commons.entity.type2.StandInDataType.named("datetime");
      case java.sql.Types.DECIMAL:
      case java.sql.Types.NUMERIC:
        return com.elnovio.commons.entity.type2.StandInDataType.named("decimal");
      default:
        return com.elnovio.commons.entity.type2.StandInDataType.varchar(size);
    }
  }

  /** The names of the table's columns in their order, as the catalog spells them; empty without the table. */
  public List<String> getColumns(String tableName) {
    List<String> columns = new ArrayList<>();
    Database database = DatabaseDependencies.getDatabase();
    if (!database.isStarted()) {
      return columns;
    }
    try (Connection connection = database.getConnectionPool().getConnection()) {
      DatabaseMetaData metaData = connection.getMetaData();
      for (String name : new String[]{tableName, tableName.toUpperCase(), tableName.toLowerCase()}) {
        try (ResultSet rs = metaData.getColumns(null, com.elnovio.pl.system.database.DataModel.currentSchema(connection), name, null)) {
          while (rs.next()) {
            columns.add(rs.getString("COLUMN_NAME"));
          }
        }
        if (!columns.isEmpty()) {
          break;
        }
      }
    } catch (SQLException e) {
      throw new RuntimeException(e);
    }
    return columns;
  }
}
