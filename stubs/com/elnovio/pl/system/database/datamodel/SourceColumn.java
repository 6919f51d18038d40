// Stand-in for the platform's column of a main table.
package com.elnovio.pl.system.database.datamodel;

public class SourceColumn {
  private final String _name;

  public SourceColumn(String name) {
    _name = name;
  }

  public String getName() {
    return _name;
  }
}
