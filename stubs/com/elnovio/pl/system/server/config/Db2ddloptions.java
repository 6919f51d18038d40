// Stand-in for the platform's DB2 DDL options of the database element of the configuration.
package com.elnovio.pl.system.server.config;

public class Db2ddloptions extends Databaseddloptions {
}
