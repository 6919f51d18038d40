/*
 * Checks a RootInfo's archiving state: whether it is marked archived, and whether its graph can
 * still be fetched from the archive storage plugin. markedAsArchived hands off to an
 * ArchivedGraphXMLAssert for the archived graph.
 */
package com.elnovio.testharness.assertion;

import com.elnovio.pl.system.internal.InternalMethods;

import entity.RootInfo;

import gw.plugin.Plugins;
import gw.plugin.archiving.IArchiveSource;
import gw.xml.XMLNode;

import java.io.IOException;
import java.io.InputStream;

public class RootInfoAssert extends BaseAssert<RootInfo, RootInfoAssert> {

  public RootInfoAssert(RootInfo actual) {
    super(actual);
  }

  public RootInfoAssert notMarkedAsArchived() {
    // Fails only when all four hold together: archived flag set, archive date set and both failure
    // IDs null; an archived root with a recorded failure ID passes.
    if (InternalMethods.asRootInfoInternal(actual).isArchived() &&
        actual.getArchiveDate() != null &&
        InternalMethods.asRootInfoInternal(actual).getArchiveFailureID() == null &&
        InternalMethods.asRootInfoInternal(actual).getArchiveFailureDetailsID() == null) {

      throw fail("RootInfo should not have been marked as archived <" + actual + ">");
    }

    return this;
  }

  public ArchivedGraphXMLAssert markedAsArchived() {
    // Checks run in order, so the first problem reported is failure records, then exclusion, then
    // the archived flag, then the date.
    if (actual.getArchiveFailure() != null || actual.getArchiveFailureDetails() != null) {
      throw fail("RootInfo has archive failure associated with it <" + actual.getArchiveFailure() + "\n" + actual.getArchiveFailureDetails() + ">");
    }

    if (actual.isExcludedFromArchive() == Boolean.TRUE || actual.getExcludeReason() != null) {
      throw fail("Root info should not be marked as excluded <" + actual + ">");
    }

    if (!InternalMethods.asRootInfoInternal(actual).isArchived()) {
      throw fail("RootInfo should have been marked as archived <" + actual + ">");
    }

    if (actual.getArchiveDate() == null) {
      throw fail("Root info should have archive date populated <" + actual + ">");
    }

    return ArchivedGraphXMLAssert.create(actual);
  }

  public void graphNotInArchiveStorage() {
    IArchiveSource archiveSource = Plugins.get(IArchiveSource.class);
    XMLNode node = null;
    try {
      // A normal return means the graph was found, so the stream is closed before the failure is
      // thrown; a RuntimeException from retrieve is taken as the graph being absent.
      InputStream inputStream = archiveSource.retrieve(actual);
      try {
        inputStream.close();
      } catch (IOException e) {
        //Ignore
      }

      throw fail("Retrieving graph should have thrown exception because it should not be in the archive storage");
    } catch (RuntimeException e) {
      // expected: the graph is not in the archive storage
    }
  }
}
