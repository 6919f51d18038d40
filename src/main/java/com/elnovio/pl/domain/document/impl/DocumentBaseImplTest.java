/*
 * Abstract server test of Document behaviour that subclasses run against their own Document,
 * supplied by getDocument in a fresh EntityBundleImpl. Most tests push a bundle version, change
 * DMS, DocUID or pending DocUID, roll back, and check which values survive: added, pending and
 * updated DocUIDs stay non-empty after rollback, while clearing DMS and DocUID is undone. Other
 * tests check the persistence flag after commit and the two-way link between language and locale.
 */
package com.elnovio.pl.domain.document.impl;

import com.elnovio.commons.entity.EntityBundleVersion;
import com.elnovio.commons.metadata.i18n.config.GWLanguage;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.dependency.PLDependencies;

import entity.Document;

import gw.pl.persistence.core.Bundle;
import gw.testharness.ServerTest;
import gw.testharness.TestBase;
import gw.util.StreamUtil;

import org.apache.commons.lang.StringUtils;

import typekey.LanguageType;

@ServerTest
public abstract class DocumentBaseImplTest extends TestBase {
  public void testCommitResetsPersistenceFlag() {
    Bundle eb = new EntityBundleImpl();
    Document doc = getDocument(eb);
    eb.commit();
    // With no plugin config, or with IDocumentMetadataSource disabled, the document is expected to
    // still need persistence after commit.
    com.elnovio.pl.system.integration.plugins.PluginConfig pluginConfig = com.elnovio.pl.system.dependency.PLDependencies.getPluginConfig();
    // DocumentMetadataSource is registered for Document. Any extension to the Document entity should not be persisted on commit
    if (pluginConfig != null && pluginConfig.isPluginEnabled("IDocumentMetadataSource")) {
      assertTrue(doc.doesNotRequirePersistence());
    }
    else {
      assertFalse(doc.doesNotRequirePersistence());
    }
  }

  public void testAddDocumentToDocumentSourceUpdatesDocUID() {
    Bundle bundle = new EntityBundleImpl();
    Document doc = getDocument(bundle);

    // Make sure there is a version to rollback to
    com.elnovio.pl.system.internal.InternalMethods.asBundleInternal(bundle).pushVersion();

    // A fresh document starts with no DocUID and with DMS false, which the later non-empty checks
    // rely on.
    assertTrue(StringUtils.isEmpty(doc.getDocUID()));
    assertTrue(!doc.isDMS());

    doc.setDMS(true);

    // Storing content through the internal document view is the step expected to fill in the
    // DocUID checked below.
    com.elnovio.pl.system.internal.InternalMethods.asDocumentInternal(doc).addDocumentToDocumentSource(StreamUtil.getStringInputStream("Test Content"));

    assertTrue(doc.isDMS());
    assertTrue(!StringUtils.isEmpty(doc.getDocUID()));
  }

  public void testNewDocUIDPreservedAcrossARollback() {
    Bundle bundle = new EntityBundleImpl();
    Document doc = getDocument(bundle);

    // Make sure there is a version to rollback to
    EntityBundleVersion oldVersion = com.elnovio.pl.system.internal.InternalMethods.asBundleInternal(bundle).pushVersion();

    assertTrue(StringUtils.isEmpty(doc.getDocUID()));
    assertTrue(!doc.isDMS());

    doc.setDMS(true);

    com.elnovio.pl.system.internal.InternalMethods.asDocumentInternal(doc).addDocumentToDocumentSource(StreamUtil.getStringInputStream("Test Content"));

    assertTrue(doc.isDMS());
    assertTrue(!StringUtils.isEmpty(doc.getDocUID()));

    // Rolling back to the version pushed before the add must keep the DocUID and DMS, although
    // both changed after that version.
    com.elnovio.pl.system.internal.InternalMethods.asBundleInternal(doc.getBundle()).rollbackVersion(oldVersion);

    assertTrue(doc.isDMS());
    assertTrue(!StringUtils.isEmpty(doc.getDocUID()));

  }

  public void testPendingDocUIDPreservedAcrossARollback() {
    Bundle bundle = new EntityBundleImpl();
    Document doc = getDocument(bundle);

    // Make sure there is a version to rollback to
    EntityBundleVersion oldVersion = com.elnovio.pl.system.internal.InternalMethods.asBundleInternal(bundle).pushVersion();

    // Any non-empty string works here, since only non-emptiness is checked after rollback.
    doc.setPendingDocUID("adfadsfasdf");

    com.elnovio.pl.system.internal.InternalMethods.asBundleInternal(doc.getBundle()).rollbackVersion(oldVersion);

    assertTrue(!StringUtils.isEmpty(doc.getPendingDocUID()));

  }

  public void testUpdatedDocUIDPreservedAcrossARollback() {
    Bundle bundle = new EntityBundleImpl();
    Document doc = getDocument(bundle);

    assertTrue(StringUtils.isEmpty(doc.getDocUID()));
    assertTrue(!doc.isDMS());

    doc.setDMS(true);

    com.elnovio.pl.system.internal.InternalMethods.asDocumentInternal(doc).addDocumentToDocumentSource(StreamUtil.getStringInputStream("Test Content"));

    assertTrue(doc.isDMS());
    assertTrue(!StringUtils.isEmpty(doc.getDocUID()));

    String oldDocUID = doc.getDocUID();

    // Committing first makes the added DocUID part of the state that the next pushed version
    // starts from.
    bundle.commit();

    // Make sure there is a version to rollback to
    EntityBundleVersion oldVersion = com.elnovio.pl.system.internal.InternalMethods.asBundleInternal(bundle).pushVersion();

    // The update may change the DocUID; the assertions right after only need it to stay non-empty.
    com.elnovio.pl.system.internal.InternalMethods.asDocumentInternal(doc).updateDocumentInDocumentSource(StreamUtil.getStringInputStream("New Content"));

    assertTrue(doc.isDMS());
    assertTrue(!StringUtils.isEmpty(doc.getDocUID()));

    com.elnovio.pl.system.internal.InternalMethods.asBundleInternal(doc.getBundle()).rollbackVersion(oldVersion);

    assertTrue(doc.isDMS());
    assertTrue(!StringUtils.isEmpty(doc.getDocUID()));
    // After rollback the DocUID must equal the value saved before the update, not whatever the
    // update produced.
    assertTrue(oldDocUID.equals(doc.getDocUID()));
  }

  public void testRemovalOfDMSDoesNotGetPreservedAcrossRollback() {
    Bundle bundle = new EntityBundleImpl();
    Document doc = getDocument(bundle);

    assertTrue(StringUtils.isEmpty(doc.getDocUID()));
    assertTrue(!doc.isDMS());

    doc.setDMS(true);

    com.elnovio.pl.system.internal.InternalMethods.asDocumentInternal(doc).addDocumentToDocumentSource(StreamUtil.getStringInputStream("Test Content"));

    assertTrue(doc.isDMS());
    assertTrue(!StringUtils.isEmpty(doc.getDocUID()));

    String oldDocUID = doc.getDocUID();

    bundle.commit();

    // Make sure there is a version to rollback to
    EntityBundleVersion oldVersion = com.elnovio.pl.system.internal.InternalMethods.asBundleInternal(bundle).pushVersion();

    // Clearing both values by hand, unlike adding or updating content, is expected to be reverted
    // by the rollback below.
    doc.setDMS(false);
    doc.setDocUID(null);

    assertFalse(doc.isDMS());
    assertFalse(!StringUtils.isEmpty(doc.getDocUID()));

    com.elnovio.pl.system.internal.InternalMethods.asBundleInternal(doc.getBundle()).rollbackVersion(oldVersion);

    assertTrue(doc.isDMS());
    assertTrue(!StringUtils.isEmpty(doc.getDocUID()));
    assertTrue(oldDocUID.equals(doc.getDocUID()));

  }

  public void testLocaleSupport() {
    Bundle bundle = new EntityBundleImpl();
    Document doc = getDocument(bundle);
    assertNull(doc.getLanguage());
    assertNull(doc.getLocale());
    // The locale for en_US is looked up once and used as the expected value for both directions of
    // the mapping.
    LanguageType englishLanguage = LanguageType.getTypeKey("en_US");
    GWLanguage englishLocale = PLDependencies.getLanguages().getGWLanguage(englishLanguage, null);
    doc.setLanguage(englishLanguage);
    assertEquals(englishLocale, doc.getLocale());
    doc.setLocale(englishLocale);
    assertEquals(englishLanguage, doc.getLanguage());
    // Clearing the locale must clear the language as well.
    doc.setLocale(null);
    assertNull(doc.getLocale());
    assertNull(doc.getLanguage());

  }

  /**
   * Must return a document in the given bundle with an empty DocUID, DMS false and no language or
   * locale, because the tests assert that starting state.
   */
  protected abstract Document getDocument(Bundle bundle);

}
