// Stand-in for the platform's builder of SQL statements that runs them.
package com.elnovio.pl.system.archive;

public abstract class SqlBuilder {
  public abstract void execute();
}
