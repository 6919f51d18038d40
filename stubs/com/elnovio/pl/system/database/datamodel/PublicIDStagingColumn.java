// Stand-in for the platform's public id column of a staging table.
package com.elnovio.pl.system.database.datamodel;

public class PublicIDStagingColumn {
  public String getName() {
    return "PublicID";
  }
}
