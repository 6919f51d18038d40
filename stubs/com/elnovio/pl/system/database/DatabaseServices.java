// Stand-in for the platform's database services: safe ordering of beans to write, graphs to top-level objects.
package com.elnovio.pl.system.database;

import com.elnovio.pl.system.integration.messaging.events.GraphToTopLevelObjects;

public interface DatabaseServices {
  SafeOrderHandler getSafeOrderHandler();

  GraphToTopLevelObjects getGraphToTopLevelObjects();
}
