/*
 * Test hook that reaches the event generator held by the registered message generator; the cast
 * throws ClassCastException if that generator is not a MessageGeneratorImpl.
 */
package com.elnovio.pl.system.integration.messaging.events;

import com.elnovio.pl.system.dependency.PLDependencies;

import java.util.Collection;
import java.util.SortedSet;

public class MessageGeneratorImplTest {
  public static SortedSet callGetReferencedRootEntitiesOnEventGenerator(Collection<EventDescriptor> eventDescriptors) {
    return ((MessageGeneratorImpl)PLDependencies.getMessageGenerator())._eventGenerator
            .getReferencedRootEntities(eventDescriptors);
  }
}
