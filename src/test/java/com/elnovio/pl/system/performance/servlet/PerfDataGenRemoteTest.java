package com.elnovio.pl.system.performance.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.junit.After;
import org.junit.Test;

/**
 * PerfDataGenRemote, the command-line client, against a server that speaks its protocol (GET /perfdatagen?units=N
 * answers "STARTED: id", then ?id=id answers "RUNNING" until done). The stand-in server's PerfDataGenServletHelper
 * speaks another version of it (see the README), so a plain HTTP server plays that side here.
 */
public class PerfDataGenRemoteTest {
  private final List<String> _requests = new ArrayList<String>();
  private HttpServer _server;

  @Test
  public void startsAJobAndPollsUntilItIsDone() throws Exception {
    String output = run("STARTED: 42\n", "RUNNING: 42", "RUNNING: 42", "DONE: 42 - loaded to main tables");
    assertEquals(Arrays.asList("/px/perfdatagen?units=5", "/px/perfdatagen?id=42", "/px/perfdatagen?id=42", "/px/perfdatagen?id=42"), _requests);
    assertTrue(output, output.startsWith("Generating 5 units on localhost:" + _server.getAddress().getPort() + "/px\nJob 42 started\n..\nOK: Job completed in "));
  }

  @Test
  public void reportsTheServersAnswerWhenTheJobFails() throws Exception {
    String output = run("STARTED: 7", "ERROR: 7 no database");
    assertTrue(output, output.endsWith("\nERROR:\nERROR: 7 no database\n"));
  }

  private String run(String... answers) throws Exception {
    final Iterator<String> next = Arrays.asList(answers).iterator();
    _server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
    _server.createContext("/px/perfdatagen", exchange -> {
      _requests.add(exchange.getRequestURI().toString());
      byte[] body = next.next().getBytes(StandardCharsets.UTF_8);
      exchange.sendResponseHeaders(200, body.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(body);
      }
    });
    _server.start();
    PrintStream stdout = System.out;
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    System.setOut(new PrintStream(output, true, "UTF-8"));
    try {
      PerfDataGenRemote.main(new String[]{"localhost:" + _server.getAddress().getPort() + "/px", "5"});
    } finally {
      System.setOut(stdout);
    }
    return output.toString("UTF-8").replace("\r\n", "\n");
  }

  @After
  public void stopServer() {
    if (_server != null) {
      _server.stop(0);
    }
  }
}
