// Stand-in for the platform's table of the data model.
package com.elnovio.pl.system.database.datamodel;

public abstract class AbstractTable {
  public abstract String getName();
}
