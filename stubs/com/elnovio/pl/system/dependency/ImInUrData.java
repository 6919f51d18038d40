// Stand-in for the platform's marker of a dependency that caches data.
package com.elnovio.pl.system.dependency;

public interface ImInUrData {
}
