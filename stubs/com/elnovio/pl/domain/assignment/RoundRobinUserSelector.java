// Stand-in for the platform's assignment selector RoundRobinUserSelector.
package com.elnovio.pl.domain.assignment;

public interface RoundRobinUserSelector {
}
