// Stand-in for the platform's database with its connection pool and the callbacks of its schema upgrade.
package com.elnovio.pl.system.database;

import com.elnovio.pl.system.database.connection.ConnectionPool;
import com.elnovio.pl.system.database.connection.DBInfo;
import com.elnovio.pl.system.database.schema.UpgradeCallback;

import java.util.ArrayList;
import java.util.List;

public class StandardDatabase extends Database {
  private static final List<UpgradeCallback> _callbacks = new ArrayList<UpgradeCallback>();

  public static synchronized void addCallback(UpgradeCallback callback) {
    if (!_callbacks.contains(callback)) {
      _callbacks.add(callback);
    }
  }

  public static synchronized List<UpgradeCallback> getCallbacks() {
    return new ArrayList<UpgradeCallback>(_callbacks);
  }

  public void resetConnectionFactory() {
    setConnectionPool(null);
  }

  public void loadConnectionPool() {
    setConnectionPool(new ConnectionPool(DBInfo.getDBInfo()));
  }
}
