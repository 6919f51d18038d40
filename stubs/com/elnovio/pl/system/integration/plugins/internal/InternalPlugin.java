// Stand-in for the platform's marker of plugin interfaces.
package com.elnovio.pl.system.integration.plugins.internal;

public interface InternalPlugin {
}
