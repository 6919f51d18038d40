// Stand-in for the platform's chain of links from an entity to another.
package com.elnovio.pl.system.graph;

public interface Chain {
}
