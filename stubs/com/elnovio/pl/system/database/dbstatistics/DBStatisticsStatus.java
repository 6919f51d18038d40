// Stand-in for the platform's progress record of a database statistics update: the statements it ran.
package com.elnovio.pl.system.database.dbstatistics;

import java.util.ArrayList;
import java.util.List;

public class DBStatisticsStatus {
  private final List<String> _statements = new ArrayList<String>();

  public void addStatement(String statement) {
    _statements.add(statement);
  }

  public List<String> getStatements() {
    return _statements;
  }
}
