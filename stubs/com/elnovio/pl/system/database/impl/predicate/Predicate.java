// Stand-in for the platform's predicate of a query restriction.
package com.elnovio.pl.system.database.impl.predicate;

public interface Predicate {
}
