/*
 * Two checks on the BCP tools: BCPStats must reject a table whose ids have a gap, and
 * BCPReplicateMain.main, run on a temporary copy of the seed, must write and list two xz chunks
 * per table with remapped rows.
 */
package com.elnovio.pl.performance.bcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.tukaani.xz.XZInputStream;

/**
 * BCPReplicateMain copies the hand-made seed (src/test/resources/bcp/seed) twice into xz chunks for
 * PostgreSQL: the second copy gets new ids, and its foreign keys point at the second copy's rows.
 */
public class BCPReplicateMainTest {
  /**
   * JUnit makes a new folder for each test and deletes it afterwards, so the output of one test
   * can't reach another.
   */
  @Rule
  public TemporaryFolder _tmp = new TemporaryFolder();

  /** Stats read from several files: a table whose ids have a gap fails unless its table allows deletes. */
  @Test
  public void statsOfATableWithAGapFailWhenItAllowsNoDeletes() throws Exception {
    // One reader with one line is enough; the message expected below names the table from
    // bcp_px_Note.txt in lower case, as px_note.
    BufferedReader[] readers = {new BufferedReader(new StringReader("bcp_px_Note.txt 3 10 - 20 3"))};
    try {
      new BCPStats(readers, "px", 0, 1, 1000, null, new BCPInfoMock());
      fail("a gap in a table that allows no deletes must fail");
    } catch (IllegalStateException expected) {
      assertTrue(expected.getMessage(), expected.getMessage().startsWith("StartingId plus row count does not equal ending id (px_note"));
    }
  }

  @Test
  public void replicatesSeedIntoCompressedChunksWithRemappedIds() throws Exception {
    File n1 = new File(_tmp.getRoot(), "bcp/123456/n1");
    File src = new File(n1, "units");
    FileUtils.copyDirectory(new File("src/test/resources/bcp/seed"), src);
    File dst = new File(n1, "units_2");

    // run as from the command line, not as inside a test server (which wants test-range ids)
    String runningTests = System.clearProperty("server.running.tests");
    try {
      BCPReplicateMain.main(new String[]{"px", "PostgreSQL", src.getPath(), "null", dst.getPath(), "2", "1", "false", "xz"});
    } finally {
      if (runningTests != null) {
        System.setProperty("server.running.tests", runningTests);
      }
    }

    // The listing's order isn't part of the check, so it is sorted first.
    List<String> files = Files.readAllLines(new File(dst, "bcp_files.txt").toPath());
    assertEquals(Arrays.asList(
        "px_account/bcp_px_account_FILE000001_PART000001.txt.xz",
        "px_account/bcp_px_account_FILE000002_PART000001.txt.xz",
        "px_accountnote/bcp_px_accountnote_FILE000001_PART000001.txt.xz",
        "px_accountnote/bcp_px_accountnote_FILE000002_PART000001.txt.xz"), files.stream().sorted().collect(Collectors.toList()));
    // Files.walk keeps directories open until its stream is closed; counting the .xz files on disk
    // shows none exists beyond the four listed.
    try (Stream<Path> written = Files.walk(dst.toPath())) {
      assertEquals(4, written.filter(p -> p.toString().endsWith(".xz")).count());
    }
    // The second copy's notes get ids 2005 to 2008 with matching px: public ids, and their third
    // column points at 1004 to 1006; an escaped \n inside a note stays as two characters.
    assertEquals("2005\tpx:2005\t1004\tFirst call\n"
        + "2006\tpx:2006\t1004\tSecond line\\nof a note\n"
        + "2007\tpx:2007\t1005\tPaid\n"
        + "2008\tpx:2008\t1006\t\n", unxz(new File(dst, "px_accountnote/bcp_px_accountnote_FILE000002_PART000001.txt.xz")));
  }

  private static String unxz(File file) throws IOException {
    try (XZInputStream in = new XZInputStream(new FileInputStream(file))) {
      return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
  }
}
