// Stand-in for the platform's union of two queries.
package com.elnovio.pl.system.database.impl;

public interface UnionQuery<T> extends GroupingQuery<T> {
}
