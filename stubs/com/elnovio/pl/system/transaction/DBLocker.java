// Stand-in for the platform's taker of database locks.
package com.elnovio.pl.system.transaction;

public interface DBLocker {
}
