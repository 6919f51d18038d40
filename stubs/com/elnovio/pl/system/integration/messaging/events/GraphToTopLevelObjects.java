// Stand-in for the platform's map from entity graphs to their top-level objects (messaging).
package com.elnovio.pl.system.integration.messaging.events;

public interface GraphToTopLevelObjects {
}
