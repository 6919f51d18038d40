/*
 * Tests queue dispatch and destination handling at the daemons run level on each supported
 * database. It covers name lookup and suspend or resume with an unconfigured destination ID, the
 * message-field copy check, and validation of hand-built destination nodes. The validation tests
 * differ only in primary entity type and the internal flag, and all but the internal Contact case
 * expect GWLifecycleException.
 */
package com.elnovio.pl.system.integration.messaging.dispatch;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.integration.messaging.dispatch.exceptions.DestinationInvalidException;
import com.elnovio.pl.system.integration.messaging.schema.DestinationNode;

import entity.Contact;
import entity.SecurityZone;

import gw.api.system.server.Runlevel;
import gw.pl.exception.GWLifecycleException;
import gw.testharness.DatabaseForTest;
import gw.testharness.RunInDatabase;
import gw.testharness.RunLevel;
import gw.testharness.TestBase;

import java.util.HashSet;

@RunInDatabase(DatabaseForTest.ALL)
@RunLevel(Runlevel.DAEMONS)
public class QPlexorTest extends TestBase
{
  /**
   * The tests treat this ID as having no configured destination; a real destination with this ID
   * would make the null and exception checks fail.
   */
  private static final int BAD_DEST_ID = 1111;

  public QPlexorTest(String name)
  {
    super(name);
  }

  public DestinationManager destmgr()
  {
    return PLDependencies.getDestinationManager();
  }

  public QPlexor qplexor()
  {
    return PLDependencies.getQPlexor();
  }

  /**
   * An unconfigured ID yields null rather than an exception.
   */
  public void testGetDestinationNameReturnsNullForInvalidDestination() throws Exception {
     assertNull(qplexor().getDestinationName(BAD_DEST_ID));
  }

  public void testSuspendDestinationThrowsDestinationInvalidExceptionForInvalidDestination()
          throws Exception {
    try {
      destmgr().suspendDestination(BAD_DEST_ID);
      fail("suspendDestination should have thrown DestinationInvalidException for an invalid destination");
    }
    catch (DestinationInvalidException e) {
      //expected
    }
  }

  public void testResumeDestinationThrowsDestinationInvalidExceptionForInvalidDestination()
          throws Exception {
    try {
      destmgr().resumeDestination(BAD_DEST_ID);
      fail("suspendDestination should have thrown DestinationInvalidException for an invalid destination");
    }
    catch (DestinationInvalidException e) {
      //expected
    }
  }

  public void testMismatchMessageAndHistoryColumnsAreFlagged() throws Throwable
  {
    assertFalse(QPlexor.skipCopyMessageField("GoodExt"));
    assertTrue(QPlexor.skipCopyMessageField("BadExt"));
  }

  public void testInvalidEntityType1() {
    try {
      // A primary entity name that matches no entity type must be rejected; the retry interval
      // needs a long literal because it is beyond int range.
      DestinationNode destNode = createDestNode(221, "Test Entity Type1", true,
              2147483648L, 5, 4, false, "AbcDef");
      qplexor().validateDestination(destNode, new HashSet<>(), new HashSet<>(), new HashSet<>());
      fail("Should have thrown");
    } catch (GWLifecycleException e) {}
  }

  public void testInvalidEntityType2() {
    try {
      // SecurityZone is a real entity type but must still be rejected as a primary entity.
      DestinationNode destNode = createDestNode(222, "Test Entity Type1", true,
              2147483648L, 5, 4, false, SecurityZone.TYPE.get().getRelativeName());
      qplexor().validateDestination(destNode, new HashSet<>(), new HashSet<>(), new HashSet<>());
      fail("Should have thrown");
    } catch (GWLifecycleException e) {}
  }

  public void testValidEntityType() throws GWLifecycleException {
    // The only passing case: an internal destination whose primary entity is Contact validates
    // without throwing.
    DestinationNode destNode = createDestNode(223, "Test Entity Type1", true,
            2147483648L, 5, 4, false, Contact.TYPE.get().getRelativeName());
    qplexor().validateDestination(destNode, new HashSet<>(), new HashSet<>(), new HashSet<>());
  }

  public void testInvalidDestination() {
    try {
      // Same settings as the passing case except that internal is false, which must make
      // validation fail.
      DestinationNode destNode = createDestNode(231, "Test Entity Type1", false,
              2147483648L, 5, 4, false, Contact.TYPE.get().getRelativeName());
      qplexor().validateDestination(destNode, new HashSet<>(), new HashSet<>(), new HashSet<>());
      fail("Should have thrown");
    } catch (GWLifecycleException e) {}
  }

  /**
   * Builds a destination node from the given settings; a null primaryEntity leaves that property
   * unset instead of setting it to null.
   */
  private DestinationNode createDestNode(int id, String name, boolean internal,
          long retryInterval, int retries, int retryBackoff, boolean blockOnError, String primaryEntity) {
    DestinationNode destNode = new DestinationNode();
    destNode.setBlockOnError(blockOnError);
    destNode.setName(name);
    destNode.setInitialRetryInterval(retryInterval);
    destNode.setMaxRetries(retries);
    destNode.setRetryBackoffMultiplier(retryBackoff);
    destNode.setId(id);
    destNode.setInternal(internal);
    if (primaryEntity != null) {
      destNode.setPrimaryEntity(primaryEntity);
    }
    return destNode;
  }
}
