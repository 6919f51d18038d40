// Stand-in for the platform's database types as named in its configuration.
package com.elnovio.pl.system.server.config.database;

public enum DbConfigType {
  h2, oracle, sqlserver, postgresql
}
