// Stand-in for the platform's listener the database upgrader tells of the tables it renames.
package com.elnovio.pl.system.database.upgrade;

public interface ITableCache {
  void tableRenamed(String oldTableName, String newTableName);
}
