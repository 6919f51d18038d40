// Stand-in for the platform's parser of the messaging configuration XML.
package com.elnovio.pl.system.integration.messaging.config;

import com.elnovio.pl.system.integration.messaging.schema.MessagingConfigNode;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

public class MessagingConfigParser {
  public static MessagingConfigNode parseMessagingConfig(InputStream in) {
    try {
      return new MessagingConfigNode(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement());
    } catch (Exception e) {
      throw new IllegalArgumentException("Cannot parse the messaging configuration", e);
    }
  }
}
