// Stand-in for the platform's contact synchronization configuration (contact-sync-config.xml), read from its file.
package com.elnovio.pl.domain.contact.config;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class ContactSyncConfigFile {
  private final Document _document;

  private ContactSyncConfigFile(Document document) {
    _document = document;
  }

  /** Reads the file; it must be well-formed XML. */
  public static ContactSyncConfigFile loadAndValidate(File file) {
    try {
      return new ContactSyncConfigFile(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file));
    } catch (Exception e) {
      throw new IllegalArgumentException("Invalid contact sync configuration " + file + ": " + e.getMessage(), e);
    }
  }

  public Document getDocument() {
    return _document;
  }
}
