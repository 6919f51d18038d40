// Stand-in for the platform's table metadata factory.
package com.elnovio.pl.system.database.metadata;

import java.util.Collections;
import java.util.List;

public class TableMetadataFactory {
  /** The persistent tables in an order safe for loading; the stand-in has no schema, so none. */
  public List<TableMetadata> getSafelyOrderedPersistentTables() {
    return Collections.emptyList();
  }
}
