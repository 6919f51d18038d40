// Stand-in for the platform's database accessor: it runs SQL on the started stand-in database. Without a
// started database there is no database behind it, so queries find no rows and statements change nothing.
package com.elnovio.pl.system.database;

import com.elnovio.pl.system.database.directaccess.DictionaryQueryBuilder;
import com.elnovio.pl.system.database.directaccess.DictionaryQueryRow;

import gw.datatype.GWJdbcType;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DatabaseAccessor {
  public List<Object[]> read(GWJdbcType[] columnTypes, String sql) {
    Class[] classes = new Class[columnTypes.length];
    for (int i = 0; i < columnTypes.length; i++) {
      switch (columnTypes[i]) {
        case BIT: classes[i] = Boolean.class; break;
        case INTEGER: classes[i] = Integer.class; break;
        case BIGINT: classes[i] = Long.class; break;
        case DECIMAL: classes[i] = BigDecimal.class; break;
        case TIMESTAMP: classes[i] = Timestamp.class; break;
        case VARCHAR: case CLOB: classes[i] = String.class; break;
        default: classes[i] = Object.class;
      }
    }
    return read(classes, sql);
  }

  /** The rows of the query, each column read as the given class. */
  public List<Object[]> read(Class[] columnTypes, String sql) {
    List<Object[]> rows = new ArrayList<>();
    read(new ResultSetHandler<Object>() {
      @Override
      public void readRow(ResultSet rs) throws SQLException {
        Object[] row = new Object[columnTypes.length];
        for (int i = 0; i < row.length; i++) {
          Object value = rs.getObject(i + 1);
          if (value instanceof Number && columnTypes[i] == Integer.class) {
            value = ((Number) value).intValue();
          } else if (value instanceof Number && columnTypes[i] == Long.class) {
            value = ((Number) value).longValue();
          } else if (value != null && columnTypes[i] != Object.class && !columnTypes[i].isInstance(value)) {
            value = rs.getObject(i + 1, columnTypes[i]);
          }
          row[i] = value;
        }
        rows.add(row);
      }
    }, sql);
    return rows;
  }

  public void read(ResultSetHandler<?> handler, String sql) {
    Database database = DatabaseDependencies.getDatabase();
    if (!database.isStarted()) {
      return;
    }
    try (Connection connection = database.getConnectionPool().getConnection();
         PreparedStatement statement = connection.prepareStatement(sql);
         ResultSet rs = statement.executeQuery()) {
      while (rs.next()) {
        handler.readRow(rs);
      }
    } catch (SQLException e) {
      throw new RuntimeException("SQL failed: " + sql, e);
    }
  }

  /** The rows of the dictionary query on the started database, each column by its label in lower case; none without one. */
  public List<DictionaryQueryRow> readDictionary(DictionaryQueryBuilder query) {
    List<DictionaryQueryRow> rows = new ArrayList<>();
    Database database = DatabaseDependencies.getDatabase();
    if (!database.isStarted()) {
      return rows;
    }
    try (Connection connection = database.getConnectionPool().getConnection();
         PreparedStatement statement = connection.prepareStatement(query.toString())) {
      for (int i = 0; i < query.getBindValues().size(); i++) {
        statement.setObject(i + 1, query.getBindValues().get(i));
      }
      try (ResultSet rs = statement.executeQuery()) {
        while (rs.next()) {
          java.util.Map<String, Object> values = new java.util.HashMap<>();
          for (int c = 1; c <= rs.getMetaData().getColumnCount(); c++) {
            values.put(rs.getMetaData().getColumnLabel(c).toLowerCase(), rs.getObject(c));
          }
          rows.add(new DictionaryQueryRow(values));
        }
      }
    } catch (SQLException e) {
      throw new RuntimeException("SQL failed: " + query, e);
    }
    return rows;
  }

  /** The integer of the first row's first column; null without a row. */
  public Integer selectInteger(String sql) {
    List<Object[]> rows = read(new Class[]{Integer.class}, sql);
    return rows.isEmpty() ? null : (Integer) rows.get(0)[0];
  }

  /** The long of the first row's first column; null without a row. */
  public Long selectLong(String sql) {
    List<Object[]> rows = read(new Class[]{Long.class}, sql);
    return rows.isEmpty() ? null : (Long) rows.get(0)[0];
  }

  /** The string of the first row's first column; null without a row. */
  public String selectString(String sql) {
    List<Object[]> rows = read(new Class[]{String.class}, sql);
    return rows.isEmpty() ? null : (String) rows.get(0)[0];
  }

  /** Runs a stored procedure call such as "{call NAME(...)}"; its result sets, one array of column types each, are not read. */
  public void call(GWJdbcType[][] resultSetColumnTypes, String sql) {
    Database database = DatabaseDependencies.getDatabase();
    if (!database.isStarted()) {
      return;
    }
    try (Connection connection = database.getConnectionPool().getConnection();
         java.sql.CallableStatement statement = connection.prepareCall(sql)) {
      statement.execute();
    } catch (SQLException e) {
      throw new RuntimeException("SQL failed: " + sql, e);
    }
  }

  /** Runs an update statement and gives the number of rows it changed (0 without a started database). */
  public int update(String sql) {
    Database database = DatabaseDependencies.getDatabase();
    if (!database.isStarted()) {
      return 0;
    }
    try (Connection connection = database.getConnectionPool().getConnection();
         PreparedStatement statement = connection.prepareStatement(sql)) {
      return statement.executeUpdate();
    } catch (SQLException e) {
      throw new RuntimeException("SQL failed: " + sql, e);
    }
  }

  /** Runs a statement. */
  public void execute(String sql) {
    execute(sql, new Object[0]);
  }

  /** Runs a statement with the given parameters. */
  public void execute(String sql, Object... params) {
    Database database = DatabaseDependencies.getDatabase();
    if (!database.isStarted()) {
      return;
    }
    try (Connection connection = database.getConnectionPool().getConnection();
         PreparedStatement statement = connection.prepareStatement(sql)) {
      for (int i = 0; i < params.length; i++) {
        if (params[i] == null) {
          statement.setNull(i + 1, java.sql.Types.VARCHAR);
        } else {
          statement.setObject(i + 1, params[i]);
        }
      }
      statement.execute();
    } catch (SQLException e) {
      throw new RuntimeException("SQL failed: " + sql, e);
    }
  }
}
