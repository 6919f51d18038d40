// Stand-in for the platform's generator of the database sequences, restarted after a database reset.
package com.elnovio.pl.system.database.sequence;

import com.elnovio.pl.system.dependency.Startable;

public interface SequenceGenerator extends Startable {
}
