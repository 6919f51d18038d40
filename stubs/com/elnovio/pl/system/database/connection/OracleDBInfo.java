// Stand-in for the platform's Oracle connection settings.
package com.elnovio.pl.system.database.connection;

public abstract class OracleDBInfo extends DBInfo {
}
