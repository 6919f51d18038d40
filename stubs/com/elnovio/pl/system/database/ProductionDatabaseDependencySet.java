// Stand-in for the platform's set of production database services (see DatabaseDependencies).
package com.elnovio.pl.system.database;

public class ProductionDatabaseDependencySet {
  public static void setDependencies() {
    DatabaseDependencies.setProductionDependencies();
  }
}
