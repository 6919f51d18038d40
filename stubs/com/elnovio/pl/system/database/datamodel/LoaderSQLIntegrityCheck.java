// Stand-in for the platform's SQL integrity check of a staging table.
package com.elnovio.pl.system.database.datamodel;

public interface LoaderSQLIntegrityCheck {
}
