// Stand-in for the platform's table metadata factory.
package com.elnovio.pl.system.database.metadata;

import java.util.Collections;
import java.util.List;

public class TableMetadataFactory {
  private volatile boolean _started;

  /** Started and stopped with the server. */
  public void start() {
    _started = true;
  }

  public void stop() {
    _started = false;
  }

  public boolean isStarted() {
    return _started;
  }

  /** The persistent tables in an order safe for loading; the stand-in has no schema, so none. */
  public List<TableMetadata> getSafelyOrderedPersistentTables() {
    return Collections.emptyList();
  }
}
