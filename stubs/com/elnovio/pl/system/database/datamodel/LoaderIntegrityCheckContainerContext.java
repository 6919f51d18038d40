// Stand-in for the platform's context of the integrity checks of a staging table load.
package com.elnovio.pl.system.database.datamodel;

public interface LoaderIntegrityCheckContainerContext extends AutoCloseable {
}
