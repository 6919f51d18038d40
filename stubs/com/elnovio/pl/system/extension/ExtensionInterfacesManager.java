// Stand-in for the platform's ExtensionInterfacesManager, a dependency started and stopped with the server.
package com.elnovio.pl.system.extension;

import com.elnovio.pl.system.dependency.Startable;

public interface ExtensionInterfacesManager extends Startable {
}
