// Stand-in for the platform's table groups of the database layer, read from the configuration when first used; the
// stand-in database keeps no copy of them, so there is nothing to forget.
package com.elnovio.pl.system.database;

public class TableGroups {
  public static void clear() {
  }
}
