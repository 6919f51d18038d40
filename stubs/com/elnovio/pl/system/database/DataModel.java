// Stand-in for the platform's data model: the tables of the entity types. Its tables are those of the started
// stand-in database whose names start with the table prefix and "_" (none without a started database).
package com.elnovio.pl.system.database;

import com.elnovio.pl.system.database.datamodel.DBStagingTable;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.database.schema.SchemaConstants;

import gw.entity.IEntityType;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DataModel {
  public DBTable getDBTable(IEntityType type) {
    return new DBTable(TableMetadata.getTableName(type));
  }

  public DBStagingTable getDBStagingTable(IEntityType type) {
    return new DBStagingTable(SchemaConstants.getConstants().transformTableToStagingTable(TableMetadata.getTableName(type)));
  }

  /** The tables of the data model, in the order of their names. */
  /** The staging tables of the data model, one for each table. */
  public java.util.List<DBStagingTable> getDBStagingTables() {
    java.util.List<DBStagingTable> tables = new java.util.ArrayList<DBStagingTable>();
    for (DBTable table : getDBTables()) {
      tables.add(table.getStagingTable());
    }
    return tables;
  }

  /** The staging tables loaded with zone data; the stand-in data model has no zone tables. */
  public java.util.List<DBStagingTable> getDBZoneStagingTables() {
    return java.util.Collections.emptyList();
  }

  /** The failed checks of the data model's consistency checks; the stand-in data model declares no checks. */
  public gw.api.webservice.systemTools.DBConsistencyCheckResult[] checkDatabaseConsistency(boolean includeWarnings) {
    return new gw.api.webservice.systemTools.DBConsistencyCheckResult[0];
  }

  /** The failed checks of the given tables and types (all when null). */
  public gw.api.webservice.systemTools.DBConsistencyCheckResult[] checkDatabaseConsistency(boolean includeWarnings,
          com.elnovio.pl.system.database.datamodel.AbstractDBTable[] tables, java.util.Set<typekey.ConsistencyCheckType> types, String description) {
    return checkDatabaseConsistency(includeWarnings);
  }

  /** Forgets the outcomes of earlier consistency checks; the stand-in keeps none. */
  public void resetConsistencyChecks() {
  }

  /** The table of the data model of the name (in any letter case), or null. */
  public DBTable getDBTableByName(String name) {
    for (DBTable table : getDBTables()) {
      if (table.getName().equalsIgnoreCase(name)) {
        return table;
      }
    }
    return null;
  }

  public DBTable[] getDBTables() {
    List<DBTable> tables = new ArrayList<>();
    Database database = DatabaseDependencies.getDatabase();
    if (database.isStarted()) {
      String prefix = SchemaConstants.getConstants().getTablePrefix() + "_";
      try (Connection connection = database.getConnectionPool().getConnection();
           ResultSet rs = connection.getMetaData().getTables(null, currentSchema(connection), "%", new String[]{"TABLE"})) {
        while (rs.next()) {
          String name = rs.getString("TABLE_NAME");
          if (name.toLowerCase().startsWith(prefix)) {
            tables.add(new DBTable(name));
          }
        }
      } catch (SQLException e) {
        throw new RuntimeException(e);
      }
    }
    tables.sort((a, b) -> a.getName().compareToIgnoreCase(b.getName()));
    return tables.toArray(new DBTable[0]);
  }

  /**
   * Moves the dates in the columns of the given properties numDays days later (earlier when negative), committing
   * after every maxRowsInTransaction rows; nothing without a started database.
   */
  public void advanceSpecifiedDates(gw.entity.IEntityPropertyInfo[] properties, int numDays, int maxRowsInTransaction) {
    Database database = DatabaseDependencies.getDatabase();
    if (!database.isStarted()) {
      return;
    }
    try (Connection connection = database.getConnectionPool().getConnection()) {
      connection.setAutoCommit(false);
      for (gw.entity.IEntityPropertyInfo property : properties) {
        String table = TableMetadata.getTableName(property.getOwnersType_Entity());
        String column = TableMetadata.getColumnName(property);
        List<Object[]> rows = new ArrayList<>();
        try (ResultSet rs = connection.createStatement().executeQuery("SELECT ID, " + column + " FROM " + table + " WHERE " + column + " IS NOT NULL")) {
          while (rs.next()) {
            rows.add(new Object[]{rs.getObject(1), rs.getTimestamp(2)});
          }
        }
        try (java.sql.PreparedStatement update = connection.prepareStatement("UPDATE " + table + " SET " + column + " = ? WHERE ID = ?")) {
          for (int i = 0; i < rows.size(); i++) {
            java.time.LocalDateTime date = ((java.sql.Timestamp) rows.get(i)[1]).toLocalDateTime().plusDays(numDays);
            update.setTimestamp(1, java.sql.Timestamp.valueOf(date));
            update.setObject(2, rows.get(i)[0]);
            update.executeUpdate();
            if ((i + 1) % maxRowsInTransaction == 0) {
              connection.commit();
            }
          }
        }
        connection.commit();
      }
    } catch (SQLException e) {
      throw new RuntimeException(e);
    }
  }

  /** The connection's current schema; H2 answers it to a remote (TCP) connection through SQL only. */
  public static String currentSchema(Connection connection) throws SQLException {
    try {
      return connection.getSchema();
    } catch (java.sql.SQLFeatureNotSupportedException e) {
      try (ResultSet rs = connection.createStatement().executeQuery("SELECT SCHEMA()")) {
        rs.next();
        return rs.getString(1);
      }
    }
  }
}
