// Stand-in for the platform's template engine support, a dependency started and stopped with the server.
package com.elnovio.pl.system.velocity;

import com.elnovio.pl.system.dependency.Startable;

public interface VelocitySupport extends Startable {
}
