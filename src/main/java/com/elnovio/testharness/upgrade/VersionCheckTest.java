package com.elnovio.testharness.upgrade;

import com.elnovio.pl.system.database.schema.VersionCheckException;
import com.elnovio.pl.system.server.InitTab;

import gw.api.system.server.Runlevel;
import gw.pl.exception.GWLifecycleException;
import gw.pl.util.ExceptionUtil;
import gw.testharness.DatabaseForTest;
import gw.testharness.RunInDatabase;
import gw.testharness.RunLevel;
import gw.testharness.TestBase;

@RunLevel(Runlevel.SHUTDOWN)
@RunInDatabase(DatabaseForTest.sqlserver)
public abstract class VersionCheckTest extends TestBase {
  /**
   * Leading space matters: the message is expected to read "<count> found by Version Checks...".
   */
  private final String END_OF_VERSION_CHECK_MESSAGE = " found by Version Checks. Check logs for details.";

  public VersionCheckTest(String name) {
    super(name);
  }

  /**
   * Expects the server to NOT start because of version checks.
   * Checks the exact number of failed versionChecks based on the call to expectedNumberOfChecksToFail.
   */
  public void testVersionCheckPreventsUpgrade() throws Throwable {
    try {
      // Raising the runlevel must fail; reaching the next line means the checks let startup
      // through.
      InitTab.getInstance().setRunLevel(Runlevel.NODAEMONS);

      fail("Expected version check to prevent upgrade");
    } catch (GWLifecycleException e) {
      // Find the relevant cause
      Throwable cause = ExceptionUtil.findExceptionCause(e);

      // If we don't find the version check exception as the cause, then throw the exception.
      if (!(cause instanceof VersionCheckException)) {
        // Any other root cause propagates unchanged so unrelated startup failures are not hidden.
        throw cause;
      }

      // The version has failed so check the message to ensure that the version check is what caused the failure.
      // This also double-checks the number of failed version checks included in the exception.
      String message = cause.getMessage();
      assertThat(message).as("Expected part of a specific error message to occur").contains(END_OF_VERSION_CHECK_MESSAGE);

      // The count is the text before the first space, e.g. "3 found by Version Checks..." gives 3;
      // a message without a leading number throws NumberFormatException.
      int indexOfFirstSpace = message.indexOf(' ');
      int numberOfVersionCheckFailuresFromMessage = Integer.valueOf(message.substring(0, indexOfFirstSpace));
      assertThat(numberOfVersionCheckFailuresFromMessage).as("Wrong number of VersionChecks failed").isEqualTo(expectedNumberOfChecksToFail());
    }
  }

  /**
   * @return The number of version checks that should fail. Used to ensure the exact number of version checks which we expect to fail.
   */
  protected abstract int expectedNumberOfChecksToFail();
}
