// Stand-in for the platform's ValidatableBeanSorter, a dependency started and stopped with the server.
package com.elnovio.pl.system.bundle.validation;

import com.elnovio.pl.system.dependency.Startable;

public interface ValidatableBeanSorter extends Startable {
}
