/*
 * Calls PerfOptions.main in this JVM, first with accepted names only, which must return without
 * throwing, then with a mix, capturing System.err to compare the exact report lines before the
 * expected UnsupportedOperationException.
 */
package com.elnovio.commons.performance.gmeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * The PerfOptions main accepts the declared option names and reports every other name before it fails.
 */
public class PerfOptionsMainTest {
  @Test
  public void mainReportsEachUndeclaredOptionName() throws Exception {
    // Every name here is accepted, so any exception fails the test before the error stream is
    // swapped.
    PerfOptions.main(new String[]{"dbSize", "numUsers", "scriptName", "loadJob", "perfTest"});

    ByteArrayOutputStream err = new ByteArrayOutputStream();
    PrintStream oldErr = System.err;
    System.setErr(new PrintStream(err, true, "UTF-8"));
    try {
      PerfOptions.main(new String[]{"numUsers", "users", "hostName", "suiteDir"});
      fail("undeclared option names must fail");
    } catch (UnsupportedOperationException expected) {
      assertEquals("Mismatch of arguments, found users which should not exist\n"
          + "Mismatch of arguments, found suiteDir which should not exist\n", err.toString("UTF-8").replace("\r", ""));
    } finally {
      // Restored in finally so a failed assertion does not leave later output going into the
      // buffer.
      System.setErr(oldErr);
    }
  }
}
