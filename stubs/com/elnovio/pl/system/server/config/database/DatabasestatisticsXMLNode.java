// Stand-in for the platform's database statistics element of the configuration (the statistics the database layer updates).
package com.elnovio.pl.system.server.config.database;

public class DatabasestatisticsXMLNode {
}
