// Stand-in for the platform's per-database DDL support, with ANSI SQL; the referencing foreign keys from the catalog
// of the started stand-in database.
package com.elnovio.pl.system.database.support;

import com.elnovio.pl.system.database.Database;
import com.elnovio.pl.system.database.DataModel;
import com.elnovio.pl.system.database.DatabaseDependencies;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DBDdlSupport {
  public String getDropTableSQL(String tableName) {
    return "DROP TABLE " + tableName;
  }

  public String[] getAddColumnSQL(String tableName, String columnDefinition) {
    return new String[]{"ALTER TABLE " + tableName + " ADD " + columnDefinition};
  }

  public String[] getDropColumnSQL(String tableName, String columnName) {
    return new String[]{"ALTER TABLE " + tableName + " DROP COLUMN " + columnName};
  }

  /** Drops the foreign keys of other tables that reference the table. */
  public String[] getDropReferencingForeignKeysSQL(String tableName) {
    List<String> sqls = new ArrayList<>();
    Database database = DatabaseDependencies.getDatabase();
    if (!database.isStarted()) {
      return new String[0];
    }
    try (Connection connection = database.getConnectionPool().getConnection()) {
      for (String name : new String[]{tableName, tableName.toUpperCase(), tableName.toLowerCase()}) {
        try (ResultSet rs = connection.getMetaData().getExportedKeys(null, DataModel.currentSchema(connection), name)) {
          while (rs.next()) {
            String sql = "ALTER TABLE " + rs.getString("FKTABLE_NAME") + " DROP CONSTRAINT " + rs.getString("FK_NAME");
            if (!sqls.contains(sql)) {
              sqls.add(sql);
            }
          }
        }
      }
    } catch (SQLException e) {
      throw new RuntimeException(e);
    }
    return sqls.toArray(new String[0]);
  }
}
