package com.elnovio.pl.performance.util;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * The controller's main asks the YourKit agent at host:port for a snapshot through the agent's API, found by
 * reflection; no agent API is on this machine's class path, so the run ends in the controller's own message.
 */
public class YourKitControllerTest {
  @Test
  public void mainReportsWhyNoSnapshotWasCaptured() {
    PrintStream out = System.out;
    ByteArrayOutputStream captured = new ByteArrayOutputStream();
    System.setOut(new PrintStream(captured, true));
    try {
      // Three arguments start a capture. Without the agent API it fails, and the message names the
      // missing class.
      YourKitController.main(new String[]{"localhost", "10001", "snapshot"});
      // Any other number of arguments prints the usage line.
      YourKitController.main(new String[]{"localhost"});
    } finally {
      // Standard output is restored even if main throws, so later tests still print.
      System.setOut(out);
    }
    String printed = captured.toString();
    assertTrue(printed, printed.startsWith("Cannot capture snapshot. Reason: com.yourkit.api.Controller"));
    assertTrue(printed, printed.contains("Usage is YourKitController <host> <port> <snapshot_name>"));
  }
}
