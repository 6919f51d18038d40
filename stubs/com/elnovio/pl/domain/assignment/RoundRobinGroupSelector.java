// Stand-in for the platform's assignment selector RoundRobinGroupSelector.
package com.elnovio.pl.domain.assignment;

public interface RoundRobinGroupSelector {
}
