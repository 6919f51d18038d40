// Stand-in for the platform's search configuration, a dependency started and stopped with the server.
package com.elnovio.pl.system.service.search.config;

import com.elnovio.pl.system.dependency.Startable;

public interface SearchConfiguration extends Startable {
}
