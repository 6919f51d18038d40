// Stand-in for the platform's message generator, over its event generator.
package com.elnovio.pl.system.integration.messaging.events;

public class MessageGeneratorImpl implements MessageGenerator {
  final EventGenerator _eventGenerator = new EventGenerator();
}
