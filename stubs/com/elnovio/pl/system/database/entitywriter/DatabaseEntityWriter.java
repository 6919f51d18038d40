// Stand-in for the platform's writer of entities to the database: it writes through the table writer of the table.
package com.elnovio.pl.system.database.entitywriter;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.metadata.TableMetadata;

import java.util.Map;

public class DatabaseEntityWriter {
  /** Sets the columns to the values in the rows the query selects; gives the number of rows changed. */
  public int update(Map values, Query select) {
    TableWriterFactory factory = DatabaseDependencies.getTableWriterFactory();
    if (factory == null) {
      throw new IllegalStateException("No table writers: the stand-in database layer writes no entities");
    }
    return factory.getTableWriter(TableMetadata.getTableMetadata(select.getQueryType())).update(values, select);
  }
}
