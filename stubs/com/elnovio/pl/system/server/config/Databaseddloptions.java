// Stand-in for the platform's DDL options of the database element of the configuration.
package com.elnovio.pl.system.server.config;

public class Databaseddloptions {
}
