// Stand-in for the platform's marker of something that changes the configuration.
package com.elnovio.pl.system.dependency;

public interface ImInUrConfig {
}
