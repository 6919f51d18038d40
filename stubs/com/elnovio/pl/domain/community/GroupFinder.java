// Stand-in for the platform's finder of groups, a dependency started and stopped with the server.
package com.elnovio.pl.domain.community;

import com.elnovio.pl.system.dependency.Startable;

public interface GroupFinder extends Startable {
}
