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

  public static synchronized void removeCallback(UpgradeCallback callback) {
    _callbacks.remove(callback);
  }

  public static synchronized List<UpgradeCallback> getCallbacks() {
    return new ArrayList<UpgradeCallback>(_callbacks);
  }

  private com.elnovio.pl.system.bundle.KeyGenerator _defaultKeyGenerator;

  /** New entities get their keys from an upgrade key generator until setDefaultKeyGenerator. */
  public void setUpgradeKeyGenerator() {
    if (_defaultKeyGenerator == null) {
      _defaultKeyGenerator = DatabaseDependencies.getKeyGenerator();
    }
    DatabaseDependencies.setKeyGenerator(new UpgradeKeyGenerator());
  }

  public void setDefaultKeyGenerator() {
    if (_defaultKeyGenerator != null) {
      DatabaseDependencies.setKeyGenerator(_defaultKeyGenerator);
      _defaultKeyGenerator = null;
    }
  }

  public void resetConnectionFactory() {
    setConnectionPool(null);
  }

  public void loadConnectionPool() {
    setConnectionPool(new ConnectionPool(DBInfo.getDBInfo()));
  }
}
