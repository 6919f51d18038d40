// Stand-in for the platform's database lock of an entity.
package com.elnovio.pl.system.transaction;

public interface DBLock {
}
