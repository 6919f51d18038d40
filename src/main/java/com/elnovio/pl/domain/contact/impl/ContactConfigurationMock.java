/*
 * Supplies a contact configuration for tests. init loads and validates the sync config from the
 * given file and the relationship config, then registers the result through PLDependencies. Both
 * loaded files are returned as they were read. Both syncable-relationship queries return an empty
 * list, and start and stop do nothing.
 */
package com.elnovio.pl.domain.contact.impl;

import com.elnovio.pl.domain.contact.ContactConfiguration;
import com.elnovio.pl.domain.contact.config.ContactRelationshipConfigFile;
import com.elnovio.pl.domain.contact.config.ContactSyncConfigFile;
import com.elnovio.pl.system.dependency.PLDependencies;

import gw.entity.IEntityType;

import java.io.File;
import java.util.Collections;
import java.util.List;

/**
 * Test mock data object for the contact config file.
 */
public class ContactConfigurationMock
  implements ContactConfiguration
{

  private final ContactSyncConfigFile               _contactSyncConfigFile;
  private final ContactRelationshipConfigFile       _contactRelationshipConfigFile;

  public static void init (File contactSyncConfigFile)
    {
    // Registering through PLDependencies lets code that gets its contact configuration from there
    // receive this mock.
    ContactConfiguration contactConfiguration = new ContactConfigurationMock(contactSyncConfigFile);
    PLDependencies.setContactConfiguration(contactConfiguration);
    }

  @Override
  public ContactRelationshipConfigFile getContactRelationshipConfigFile()
    {
    return _contactRelationshipConfigFile;
    }

  public List getSyncableSourceRelationships(IEntityType contactType)
    {
    // Returns an empty, immutable list for any contact type, so no source relationships count as
    // syncable.
    return Collections.EMPTY_LIST;
    }

  public List getSyncableTargetRelationships(IEntityType contactType)
    {
    return Collections.EMPTY_LIST;
    }

  public ContactSyncConfigFile getContactSyncConfigFile()
    {
    return _contactSyncConfigFile;
    }

  protected ContactConfigurationMock(File contactSyncConfigFile)
    {
    // Both files load in the constructor, so any exception from loading comes out of the
    // constructor and therefore out of init.
    this(ContactSyncConfigFile.loadAndValidate(contactSyncConfigFile),
          ContactRelationshipConfigFile.loadAndValidateContactConfig());
    }

  private ContactConfigurationMock(ContactSyncConfigFile contactSyncConfigFile,
                                   ContactRelationshipConfigFile contactRelationshipConfigFile)
    {
    _contactSyncConfigFile     = contactSyncConfigFile;
    _contactRelationshipConfigFile = contactRelationshipConfigFile;
    }

  @Override
  public void start() throws Exception
    {
    // no-op
    }

  public void stop() throws Exception
    {
    // no-op
    }
}
