// Stand-in for the platform's generator of messaging events: the root entities the events refer to, sorted.
package com.elnovio.pl.system.integration.messaging.events;

import java.util.Collection;
import java.util.SortedSet;
import java.util.TreeSet;

class EventGenerator {
  SortedSet getReferencedRootEntities(Collection<EventDescriptor> eventDescriptors) {
    SortedSet<String> roots = new TreeSet<String>();
    for (EventDescriptor descriptor : eventDescriptors) {
      roots.add(descriptor.getRootEntity());
    }
    return roots;
  }
}
