package com.elnovio.pl.system.performance.servlet;

import static org.junit.Assert.assertTrue;

import com.elnovio.commons.jetty.GWServerJettyServerMain;
import com.elnovio.testharness.datagen.perf.PerfDataGeneratorTest;

import java.io.File;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * PerfDataGenServletHelper as the stand-in server serves it at /perfdatagen (its own JVM, on the PostgreSQL database of
 * PERFDATAGEN_PG_URL): a client starts an initial data generation with BCP files and asks for its state until done.
 */
public class PerfDataGenServletTest {
  @Rule
  public TemporaryFolder _dir = new TemporaryFolder();

  private Process _server;

  @Test
  public void startsAnInitialDatagenAndReportsItDone() throws Exception {
    String url = System.getenv("PERFDATAGEN_PG_URL");
    Assume.assumeNotNull(url);
    PerfDataGeneratorTest.createSchema(url);
    // Every request goes to the same servlet path and action. Each call below only adds its
    // parameters.
    String servlet = startServer(url) + "/perfdatagen?requestedaction=initialdatagen";

    // A start without units returns an error page rather than a job id.
    String missingUnits = get(servlet + "&dir=" + _dir.getRoot());
    assertTrue(missingUnits, missingUnits.contains("ERROR: <pre>") && missingUnits.contains("IllegalArgumentException: Must define 'units'"));

    String state = runJob(servlet + "&units=2&shouldGenUsers=false&dir=" + _dir.getRoot());
    assertTrue(state, state.contains("DONE: <id> - dir: n2"));
    String contacts = new String(Files.readAllBytes(new File(_dir.getRoot(), "n2/units/px_contact/bcp_px_contact.txt").toPath()),
        StandardCharsets.UTF_8);
    // Splitting with -1 keeps the trailing empty piece, so 3 pieces mean exactly two [STOP]
    // markers for the 2 units.
    assertTrue(contacts, contacts.split("\\[STOP]", -1).length == 3);
    // the date reset template written beside the files runs on the database
    try (Connection db = DriverManager.getConnection(url, "bcp", "bcp")) {
      db.createStatement().execute(new String(Files.readAllBytes(new File(_dir.getRoot(), "n2/units/bcp_reset_dates_template.sql").toPath()),
          StandardCharsets.UTF_8));
    }

    // a failed job (no dbType) leaves no error to the next job of the same action
    String replicate = servlet.replace("initialdatagen", "bcpreplicate") + "&srcDir=" + new File(_dir.getRoot(), "n2/units")
        + "&additionalBCPDir=null&replicationCount=1&startingChunk=1&replicateUsers=false&compressionMethod=none&destDir=" + _dir.getRoot();
    // With no dbType the job ends in ERROR. "/copy1" and "/copy2" extend destDir, so the two jobs
    // write to separate directories.
    String failed = runJob(replicate + "/copy1");
    assertTrue(failed, failed.contains("ERROR"));
    // The same action run straight after the failure must end in DONE.
    String done = runJob(replicate + "/copy2&dbType=PostgreSQL");
    assertTrue(done, done.contains("DONE") && new File(_dir.getRoot(), "copy2/bcp_files.txt").isFile());
  }

  /** Starts the job of the URL and asks for its state until it is no longer running; the job's id shows as <id>. */
  private static String runJob(String url) throws Exception {
    // The first request starts the job, and its answer carries the id to poll with.
    Matcher id = Pattern.compile("STARTED: (\\d+)").matcher(get(url));
    assertTrue(url, id.find());
    String state = "";
    // Polls for at most 120 × 500 ms = 60 s and stops at DONE or ERROR. On timeout the last state
    // is returned for the caller's assertion to show.
    for (int i = 0; i < 120 && !state.contains("DONE") && !state.contains("ERROR"); i++) {
      Thread.sleep(500);
      // The state query keeps only the path and action, the part before the first '&', and adds
      // the id.
      state = get(url.substring(0, url.indexOf('&')) + "&id=" + id.group(1));
    }
    // The id is replaced by <id> so that callers can compare against fixed text.
    return state.replace(id.group(1), "<id>");
  }

  String startServer(String dbUrl) throws Exception {
    int port;
    try (ServerSocket socket = new ServerSocket(0)) {
      port = socket.getLocalPort();
    }
    File out = new File(_dir.getRoot(), "server.txt");
    // The server runs in its own JVM on this test's class path. Its stdout and stderr both go to
    // server.txt, which is polled for readiness.
    _server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-Dgw.port=" + port,
        "-Dgw.db.type=POSTGRESQL", "-Dgw.db.url=" + dbUrl, "-Dgw.db.user=bcp", "-Dgw.db.password=bcp", "-Dgw.db.dbcp=true",
        "-Dgw.db.shadow.tables=true", "-cp", System.getProperty("java.class.path"), GWServerJettyServerMain.class.getName())
        .redirectErrorStream(true).redirectOutput(out).start();
    for (int i = 0; i < 120; i++) {
      // Readiness is read from the log, with up to 120 checks 500 ms apart.
      if (new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8).contains(" ready *****")) {
        return "http://localhost:" + port + "/px";
      }
      Thread.sleep(500);
    }
    // The log is included in the failure so the reason the server did not start can be seen.
    throw new AssertionError("The server did not start: " + new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8));
  }

  private static String get(String url) throws Exception {
    return new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
  }

  @After
  public void stopServer() throws Exception {
    if (_server != null) {
      // Waiting for the process to exit lets the server release its files before the temporary
      // folder rule deletes them.
      _server.destroy();
      _server.waitFor();
    }
  }
}
