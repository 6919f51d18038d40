// Stand-in for the platform's Oracle DDL options of the database element of the configuration.
package com.elnovio.pl.system.server.config;

public class Oracleddloptions extends Databaseddloptions {
}
