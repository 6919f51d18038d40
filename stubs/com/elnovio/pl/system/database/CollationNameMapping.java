// Stand-in for the platform's mapping of collation names of the database, a dependency started and stopped with the server.
package com.elnovio.pl.system.database;

import com.elnovio.pl.system.dependency.Startable;

public interface CollationNameMapping extends Startable {
}
