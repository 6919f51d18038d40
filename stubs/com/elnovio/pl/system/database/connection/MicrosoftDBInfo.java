// Stand-in for the platform's SQL Server connection settings.
package com.elnovio.pl.system.database.connection;

public abstract class MicrosoftDBInfo extends DBInfo {
}
