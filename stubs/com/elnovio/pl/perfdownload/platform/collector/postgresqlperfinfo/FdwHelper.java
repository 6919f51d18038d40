// Stand-in for the platform's set-up of the foreign data wrapper (server "log_server") that reads the PostgreSQL log.
package com.elnovio.pl.perfdownload.platform.collector.postgresqlperfinfo;

import com.elnovio.pl.perfdownload.platform.collector.PDQueryExecutor;

import java.util.ArrayList;
import java.util.List;

public class FdwHelper {
  private final PDQueryExecutor _executor;
  private final String _appCode;

  public FdwHelper(PDQueryExecutor executor, String appCode) {
    _executor = executor;
    _appCode = appCode;
  }

  /** The first wrapper extension that the server offers, or none. */
  public FdwExtension getAvailableFdwExtension() {
    List<String> names = new ArrayList<>();
    _executor.executeQuery("SELECT name FROM pg_available_extensions", null, row -> names.add(row.getString(1)));
    for (FdwExtension extension : FdwExtension.values()) {
      if (extension != FdwExtension.none && names.contains(extension.name())) {
        return extension;
      }
    }
    return FdwExtension.none;
  }

  public FdwOperator createFdwOperator(FdwExtension extension) {
    return user -> {
      _executor.executeDDL("CREATE EXTENSION IF NOT EXISTS " + extension.name());
      _executor.executeDDL("CREATE SERVER IF NOT EXISTS log_server FOREIGN DATA WRAPPER " + extension.name());
      _executor.executeDDL("GRANT USAGE ON FOREIGN SERVER log_server TO " + user);
    };
  }

  /** Sets the wrapper up for a database user. */
  public interface FdwOperator {
    void setupExtension(String user);
  }
}
