// Stand-in for the platform's writer of a commit's changes to the database: on the started stand-in database, each new
// entity becomes a row of its table (TableMetadata), a changed one updates its row and a removed one deletes it. Only
// the table's columns are written: a field's column has the field's name, a link's column its name and "ID" (the key
// of the linked entity), a typekey is kept as its code. A new entity without a public ID gets "<table prefix>:<ID>".
// Entities whose table the database does not have, and all entities when no database is started, are not written.
package com.elnovio.pl.system.database.entitywriter;

import com.elnovio.pl.system.bundle.ChangedBeans;
import com.elnovio.pl.system.bundle.ChangedBeansWriter;
import com.elnovio.pl.system.database.Database;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.database.schema.SchemaConstants;
import com.elnovio.pl.system.entity.proxy.BeanProxy;

import entity.KeyableBean;

import gw.entity.TypeKey;
import gw.pl.persistence.core.Key;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DatabaseChangedBeansWriter implements ChangedBeansWriter {
  public void writeChangedBeans(ChangedBeans beans) {
    Database database = DatabaseDependencies.getDatabase();
    if (!database.isStarted()) {
      return;
    }
    Map<String, List<String>> columnsByTable = new HashMap<String, List<String>>();
    try (Connection connection = database.getConnectionPool().getConnection()) {
      for (KeyableBean bean : beans.getInsertedBeans()) {
        List<String> columns = columns(columnsByTable, bean);
        if (!columns.isEmpty()) {
          if (bean.getPublicID() == null) {
            bean.setFieldValue(KeyableBean.PUBLICID_DYNPROP.get(bean.getIntrinsicType()),
                SchemaConstants.getConstants().getTablePrefix() + ":" + bean.getID().getValue());
          }
          Map<String, Object> values = values(bean, columns);
          run(connection, "INSERT INTO " + table(bean) + " (" + String.join(", ", values.keySet()) + ") VALUES ("
              + String.join(", ", java.util.Collections.nCopies(values.size(), "?")) + ")", new ArrayList<Object>(values.values()));
        }
      }
      for (KeyableBean bean : beans.getUpdatedBeans()) {
        List<String> columns = columns(columnsByTable, bean);
        if (!columns.isEmpty()) {
          Map<String, Object> values = values(bean, columns);
          Object id = values.remove(idColumn(columns));
          List<String> assignments = new ArrayList<String>();
          for (String column : values.keySet()) {
            assignments.add(column + " = ?");
          }
          List<Object> parameters = new ArrayList<Object>(values.values());
          parameters.add(id);
          run(connection, "UPDATE " + table(bean) + " SET " + String.join(", ", assignments) + " WHERE " + idColumn(columns) + " = ?", parameters);
        }
      }
      for (KeyableBean bean : beans.getRemovedBeans()) {
        List<String> columns = columns(columnsByTable, bean);
        if (!columns.isEmpty()) {
          List<Object> parameters = new ArrayList<Object>();
          parameters.add(bean.getID().getValue());
          run(connection, "DELETE FROM " + table(bean) + " WHERE " + idColumn(columns) + " = ?", parameters);
        }
      }
    } catch (SQLException e) {
      throw new RuntimeException("Writing the commit to the database failed: " + e.getMessage(), e);
    }
  }

  private static String table(KeyableBean bean) {
    return TableMetadata.getTableName(bean.getIntrinsicType());
  }

  /** The columns of the entity's table; empty when the database has no such table. */
  private static List<String> columns(Map<String, List<String>> columnsByTable, KeyableBean bean) {
    String table = table(bean);
    List<String> columns = columnsByTable.get(table);
    if (columns == null) {
      columns = DatabaseDependencies.getDatabase().getDBCatalogSupport().getColumns(table);
      columnsByTable.put(table, columns);
    }
    return columns;
  }

  private static String idColumn(List<String> columns) {
    for (String column : columns) {
      if (column.equalsIgnoreCase("ID")) {
        return column;
      }
    }
    throw new IllegalStateException("The table has no ID column: " + columns);
  }

  /** The values of the entity's fields that the table has columns for, by column. */
  private static Map<String, Object> values(KeyableBean bean, List<String> columns) {
    Map<String, Object> values = new LinkedHashMap<String, Object>();
    for (Map.Entry<String, Object> field : BeanProxy.of(bean).getRow().getValues().entrySet()) {
      Object value = field.getValue();
      if (value instanceof KeyableBean) {
        value = ((KeyableBean) value).getID();
      }
      String column = column(columns, value instanceof Key ? field.getKey() + "ID" : field.getKey());
      if (column == null && value instanceof Key) {
        column = column(columns, field.getKey());
      }
      if (column != null && !(value instanceof java.util.Collection) && (value == null || !value.getClass().isArray())) {
        values.put(column, value instanceof Key ? Long.valueOf(((Key) value).getValue())
            : value instanceof TypeKey ? ((TypeKey) value).getCode()
            : value instanceof Date ? new Timestamp(((Date) value).getTime()) : value);
      }
    }
    return values;
  }

  private static String column(List<String> columns, String name) {
    for (String column : columns) {
      if (column.equalsIgnoreCase(name)) {
        return column;
      }
    }
    return null;
  }

  private static void run(Connection connection, String sql, List<Object> parameters) throws SQLException {
    try (PreparedStatement statement = connection.prepareStatement(sql)) {
      for (int i = 0; i < parameters.size(); i++) {
        if (parameters.get(i) == null) {
          statement.setNull(i + 1, Types.NULL);
        } else {
          statement.setObject(i + 1, parameters.get(i));
        }
      }
      statement.executeUpdate();
    }
  }
}
