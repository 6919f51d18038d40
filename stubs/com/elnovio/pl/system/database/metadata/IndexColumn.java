// Stand-in for the platform's column of a table index.
package com.elnovio.pl.system.database.metadata;

public interface IndexColumn {
  String getName();
}
