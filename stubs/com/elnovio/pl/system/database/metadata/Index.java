// Stand-in for the platform's index of an entity table.
package com.elnovio.pl.system.database.metadata;

import java.util.List;

public interface Index {
  String getName();

  boolean isUnique();

  List<IndexColumn> getColumns();
}
