// Stand-in for the platform's table of a query.
package com.elnovio.pl.system.database;

public interface TableObject {
  Restriction getRestriction();
}
