// Stand-in for the platform's plugin interface that sends messages to a destination.
package gw.plugin.messaging;

import com.elnovio.pl.system.integration.plugins.internal.InternalPlugin;

import entity.Message;

public interface MessageTransport extends InternalPlugin {
  void send(Message message, String transformedPayload);

  void resume();

  void setDestinationID(int destinationID);

  void shutdown();

  void suspend();
}
