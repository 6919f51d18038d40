package com.elnovio.commons.performance.gmeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs the three GTL analysis mains in their own JVM, with the results host name mapped to this machine by a hosts
 * file, against a local HTTP server on port 80 that holds job 501719's LoadTest listing and two .suite.gtl files.
 */
public class GtlAnalysisMainsTest {
  private static final String LOAD_TEST_PATH = "/perf/results/results/501719/LoadTest";
  private static HttpServer _server;
  private static File _hostsFile;

  @BeforeClass
  public static void startResultsServer() throws IOException {
    Map<String, String> files = new LinkedHashMap<>();
    files.put("a.suite.gtl", gtl("a", 0));
    files.put("b.suite.gtl", gtl("b", 5000));
    files.put("notes.gtl", "not,a,stat\n"); // linked but no .suite.gtl: must not be read
    StringBuilder listing = new StringBuilder("<html><body><ul>\n");
    files.keySet().forEach(name -> listing.append("<li><a href=\"").append(name).append("\">").append(name).append("</a></li>\n"));
    listing.append("</ul></body></html>");

    // The child JVMs are redirected only by host name, so the server has to sit on HTTP's default
    // port 80.
    _server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
    _server.createContext("/", exchange -> {
      String path = exchange.getRequestURI().getPath();
      // The exact path returns the listing. A path one level below returns the named file.
      // Anything else, including an unlisted name, gives 404.
      String body = path.equals(LOAD_TEST_PATH) ? listing.toString()
              : path.startsWith(LOAD_TEST_PATH + "/") ? files.get(path.substring(LOAD_TEST_PATH.length() + 1)) : null;
      byte[] bytes = (body == null ? "not found" : body).getBytes(StandardCharsets.UTF_8);
      // The length is that of the UTF-8 bytes, not of the string.
      exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(bytes);
      }
    });
    _server.start();
    // The child JVMs get -Djdk.net.hosts.file and resolve names from this file, so
    // results-server.example reaches 127.0.0.1.
    _hostsFile = File.createTempFile("hosts", ".txt");
    Files.write(_hostsFile.toPath(), "127.0.0.1 results-server.example\n".getBytes(StandardCharsets.UTF_8));
  }

  @AfterClass
  public static void stopResultsServer() {
    _server.stop(0);
    _hostsFile.delete();
  }

  /** 240 roundtrips of one test, 10 s apart from the given offset, request times 100..999 ms over three pages. */
  private static String gtl(String test, int offset) {
    StringBuilder sb = new StringBuilder();
    // 240 roundtrips 10 s apart span 2390 s, about 40 min. With b offset by 5000 ms, the two files
    // alternate every 5 s. Request times are 100 + (i*37)%900; for example i=1 gives 137 ms.
    for (int i = 0; i < 240; i++) {
      sb.append("ROUNDTRIP,").append(1700000000000L + offset + i * 10000L).append(",NewClaim-").append(test).append(".1.").append(i)
        .append(",0,").append(100 + (i * 37) % 900).append(",500,Harmoni,Page").append(i % 3).append('\n');
    }
    return sb.toString();
  }

  private static String run(Class<?> main) throws Exception {
    // Under Surefire the test class path may sit in surefire.test.class.path rather than
    // java.class.path.
    String cp = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
    Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Djdk.net.hosts.file=" + _hostsFile,
            "-cp", cp, main.getName()).redirectErrorStream(true).start();
    // Output is read to the end before waitFor, so the child never blocks on a full pipe. It also
    // serves as the failure message.
    String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    assertEquals(out, 0, p.waitFor());
    return out;
  }

  @Test
  public void sliceMainPrintsOneRowPerHalfHour() throws Exception {
    String out = run(SliceGtlAnalysisMain.class);
    // the merged files run 40 min: a slice closes at the first roundtrip after 30 min (b's 181st, at +1805 s)
    assertTrue(out, out.contains("start,end,total,mean,50%,90%,99%,reqs/s"));
    // The two slice rows count 361 and 119 roundtrips, which add up to all 480.
    assertTrue(out, out.matches("(?s).*\n[^,\n]+,[^,\n]+,361,[^\n]*\n[^,\n]+,[^,\n]+,119,[^\n]*\n.*"));
  }

  @Test
  public void tightMainCountsTheMeasuredWindowAndSlowRequests() throws Exception {
    String out = run(TightGtlAnalysisMain.class);
    // roundtrips strictly inside (300 s, 3300 s) after the first: a 31..239 and b 30..239; 419 / 3000 s
    assertTrue(out, out.contains("\n419,547.0644391408115,547,902,978,0.13966666666666666\n"));
    // Only the two .suite.gtl files are read. notes.gtl contributes nothing.
    assertTrue(out, out.contains("* Request counts *\nNewClaim-a,2\nNewClaim-b,2\nPages for NewClaim-a\n"));
  }

  @Test
  public void silenceMainListsGapsAboveThe99thPercentile() throws Exception {
    String out = run(SilenceGtlAnalysisMain.class);
    // the files interleave every 5 s, so each of the 479 gaps is 5000 ms, above the 99th percentile of 988 ms
    assertTrue(out, out.contains("Silences greater than 99th percentile round trip time of 988\ntimestamp,duration\n1700000000000,5000\n"));
    assertTrue(out, out.contains("average duration of long silences: 5000.0\naverage interval of long silences: 5000.0\n"));
  }
}
