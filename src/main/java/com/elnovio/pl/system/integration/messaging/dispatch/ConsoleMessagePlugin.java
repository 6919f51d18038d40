/*
 * Message transport that delivers nothing: each send only logs the destination ID, message ID and
 * payload, then acknowledges the message at once, and the resume, suspend and shutdown calls only
 * log. The destination ID stays 0 until setDestinationID is called.
 */
package com.elnovio.pl.system.integration.messaging.dispatch;

import entity.Message;

import gw.pl.logging.LoggerCategory;
import gw.plugin.messaging.MessageTransport;

import org.slf4j.Logger;

public class ConsoleMessagePlugin
    implements MessageTransport
{
  private int _destinationID;

  public ConsoleMessagePlugin() {
    _logger = LoggerCategory.MESSAGING;
    _logger.info("The MessageTransportGSPluginTest is initialized.");
  }

  /**
   * Field initializers run before the constructor body, so this null is replaced by the assignment
   * in the constructor.
   */
  private Logger _logger = null;

  @Override
  public void send(Message message, String transformedPayload) {
    _logger.info("MessageTransport Destination " + _destinationID + " SEND (Msg ID = "
                 + message.getID() + " Payload = \"" + transformedPayload + "\")");
    message.reportAck();
  }

  @Override
  public void resume() {
    _logger.info("MessageTransport Destination " + _destinationID + " RESUME");
  }

  @Override
  public void setDestinationID(int destinationID) {
    _destinationID = destinationID;
  }

  @Override
  public void shutdown() {
    _logger.info("MessageTransport Destination " + _destinationID + " SHUTDOWN");
  }

  @Override
  public void suspend() {
    _logger.info("MessageTransport Destination " + _destinationID + " SUSPEND");
  }
}
