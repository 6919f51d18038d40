// Stand-in for the platform's generator of messages from the events of a commit.
package com.elnovio.pl.system.integration.messaging.events;

public interface MessageGenerator {
}
