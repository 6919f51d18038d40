// Stand-in for the platform's Database: its data model and per-database SQL support. Started, it works on the
// configured database (DBInfo.getDBInfo()) through its connection pool and, when the test harness keeps shadow
// tables, creates the missing or outdated ones as the platform's upgrader does.
package com.elnovio.pl.system.database;

import com.elnovio.pl.system.database.connection.ConnectionPool;
import com.elnovio.pl.system.database.connection.DBInfo;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.schema.Upgrader;
import com.elnovio.pl.system.database.support.DBStatisticsSupport;
import com.elnovio.pl.system.database.support.PostgreSQLSupport;

public class Database {
  private final DataModel _dataModel = new DataModel();

  public DataModel getDataModel() {
    return _dataModel;
  }

  public DBSupport getDBSupport() {
    return DBType.getCurrentType() == DBType.POSTGRESQL ? new PostgreSQLSupport() : new DBSupport();
  }

  public DBStatisticsSupport getDBStatisticsSupport() {
    return new DBStatisticsSupport();
  }

  public com.elnovio.pl.system.database.support.DBDdlSupport getDBDdlSupport() {
    return new com.elnovio.pl.system.database.support.DBDdlSupport();
  }

  /** Reads the schema of the database from its catalog. */
  public DBSchemaHolder getDBSchemaHolder() {
    return new DBSchemaHolder();
  }

  /** Builds the schema of the database from its catalog. */
  public static class DBSchemaHolder {
    public com.elnovio.pl.system.database.datamodel.DatabaseSchema buildDatabaseSchema() {
      return new com.elnovio.pl.system.database.datamodel.DatabaseSchema();
    }
  }

  public DBCatalogSupport getDBCatalogSupport() {
    return new DBCatalogSupport();
  }

  public DBType getDBType() {
    return DBType.getCurrentType();
  }

  /** Runs the statement on the database; the number of rows it changed. */
  public int update(String sql) {
    return DatabaseDependencies.getDatabaseAccessor().update(sql);
  }

  public boolean isDatabaseConfiguredForUnicodeColumns() {
    return false;
  }

  private volatile boolean _started;
  private volatile boolean _startedFromEmptyDB;
  private ConnectionPool _connectionPool;

  public synchronized void start() {
    if (_connectionPool == null) {
      _connectionPool = new ConnectionPool(DBInfo.getDBInfo());
    }
    _started = true;
    _startedFromEmptyDB = _dataModel.getDBTables().length == 0;
    if (Upgrader.usingShadowTables()) {
      for (DBTable table : _dataModel.getDBTables()) {
        if (!table.isShadowTableUpToDate()) {
          table.createShadowTable();
        }
      }
    }
  }

  /** Closes the pool; the next start opens one to the database configured then. */
  public synchronized void stop() {
    _started = false;
    if (_connectionPool != null) {
      _connectionPool.disconnectFromDatabase();
      _connectionPool = null;
    }
  }

  /** Deletes all rows of the tables of the entity types (that the started database has). */
  public void deleteAllBeans(gw.entity.IEntityType[] types) {
    if (!_started) {
      return;
    }
    for (gw.entity.IEntityType type : types) {
      String table = com.elnovio.pl.system.database.metadata.TableMetadata.getTableName(type);
      if (getDBCatalogSupport().tableExists(table)) {
        DatabaseDependencies.getDatabaseAccessor().update("DELETE FROM " + table);
      }
    }
  }

  /** Whether the database had no tables of the data model when it was started. */
  public boolean isStartedFromEmptyDB() {
    return _startedFromEmptyDB;
  }

  public boolean isStarted() {
    return _started;
  }

  public boolean isStarting() {
    return false;
  }

  /** Drops what the database layer keeps in memory (its open connections); it starts again from the database. */
  public synchronized void reset() {
    if (_connectionPool != null) {
      _connectionPool.disconnectFromDatabase();
    }
  }

  /** Whether every table of the data model has its shadow table with the current columns. */
  public boolean areShadowTablesUpToDate() {
    if (!_started) {
      return false;
    }
    for (DBTable table : _dataModel.getDBTables()) {
      if (!table.isShadowTableUpToDate()) {
        return false;
      }
    }
    return true;
  }

  public ConnectionPool getConnectionPool() {
    return _connectionPool;
  }

  protected void setConnectionPool(ConnectionPool connectionPool) {
    _connectionPool = connectionPool;
  }
}
