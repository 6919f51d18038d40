// Stand-in for the platform's metadata of the typelist tables; the stand-in typelists have no tables, so it only keeps
// whether it is started.
package com.elnovio.pl.system.database.metadata.typelist;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.dependency.Startable;

public class TypeListTableMetadataFactoryImpl implements Startable {
  private volatile boolean _started;

  public static void init() {
    DatabaseDependencies.setTypeListTableMetadataFactory(new TypeListTableMetadataFactoryImpl());
  }

  public void start() {
    _started = true;
  }

  public void stop() {
    _started = false;
  }

  public boolean isStarted() {
    return _started;
  }
}
