// Stand-in for the platform's factory of the writers of entity tables.
package com.elnovio.pl.system.database.entitywriter;

import com.elnovio.pl.system.database.metadata.TableMetadata;

public interface TableWriterFactory {
  TableWriter getTableWriter(TableMetadata table);
}
