// Stand-in for the platform's table metadata factory of the production data model.
package com.elnovio.pl.system.database.metadata;

import com.elnovio.pl.system.database.DatabaseDependencies;

public class TableMetadataFactoryImpl extends TableMetadataFactory {
  public static void init() {
    DatabaseDependencies.setTableMetadataFactory(new TableMetadataFactoryImpl());
  }
}
