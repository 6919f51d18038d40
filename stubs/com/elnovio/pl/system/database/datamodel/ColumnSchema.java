// Stand-in for the platform's column of a table as the database catalog describes it.
package com.elnovio.pl.system.database.datamodel;

public class ColumnSchema {
  private final String _name;

  public ColumnSchema(String name) {
    _name = name;
  }

  public String getName() {
    return _name;
  }
}
