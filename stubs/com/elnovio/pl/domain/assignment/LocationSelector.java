// Stand-in for the platform's assignment selector LocationSelector.
package com.elnovio.pl.domain.assignment;

public interface LocationSelector {
}
