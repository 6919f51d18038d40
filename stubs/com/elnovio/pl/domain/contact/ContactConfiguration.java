// Stand-in for the platform's contact configuration, a dependency started and stopped with the server.
package com.elnovio.pl.domain.contact;

import com.elnovio.pl.system.dependency.Startable;

public interface ContactConfiguration extends Startable {
  /** The configured contact relationships. */
  default com.elnovio.pl.domain.contact.config.ContactRelationshipConfigFile getContactRelationshipConfigFile() {
    return com.elnovio.pl.domain.contact.config.ContactRelationshipConfigFile.loadAndValidateContactConfig();
  }
}
