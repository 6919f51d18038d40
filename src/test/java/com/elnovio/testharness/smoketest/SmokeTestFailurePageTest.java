package com.elnovio.testharness.smoketest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elnovio.testharness.AbstractSmokeTestBase;

import gw.smoketest.Desktop;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/**
 * When a step of a smoke test fails, the smoke test tag handler records the page the test failed
 * on, and a test that records every page transition keeps them all in a zip.
 */
public class SmokeTestFailurePageTest {

  /** A smoke test whose last step fails: updating without a note shows an error. */
  public static class UpdateWithoutNote extends AbstractSmokeTestBase {
    public UpdateWithoutNote(String name) {
      super(name);
    }

    @Override
    public boolean recordEveryPageTransition() {
      // Records every page transition into the zip under screenshots, one numbered entry per page.
      return true;
    }

    public void testUpdate() {
      _smokeTest.login("admin", "admin");
      // An empty note makes the update show an error, so the last assertion fails on purpose.
      _smokeTest.setValue("Desktop-DesktopScreen-DesktopDV-Note", "");
      _smokeTest.click("Desktop-DesktopScreen-DesktopDV-Update");
      assertThat(((Desktop) getCurrentPage()).getMessages()).hasNoErrorMessages();
    }
  }

  @Test
  public void failingStepRecordsItsPage() throws Exception {
    File resultsDir = new UpdateWithoutNote("testUpdate").getTestResultsDir();
    String recording = UpdateWithoutNote.class.getName() + ".testUpdate";
    File failPage = new File(resultsDir, "fail." + recording + ".html");
    // Deleted first, so the file read below comes from this run.
    failPage.delete();

    // The nested class runs on its own; its failure is counted here and does not fail this test.
    Result result = JUnitCore.runClasses(UpdateWithoutNote.class);

    assertEquals(1, result.getFailureCount());
    assertTrue(result.getFailures().get(0).getMessage(), result.getFailures().get(0).getMessage().contains("error"));
    // The failure page is named fail.<class>.<method>.html and holds the page with the error.
    assertTrue(new String(Files.readAllBytes(failPage.toPath()), StandardCharsets.UTF_8).contains("Note : Missing required field"));
    List<String> pages = new ArrayList<>();
    try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(new File(resultsDir, "screenshots/" + recording + ".zip").toPath()))) {
      for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
        pages.add(entry.getName());
      }
    }
    // The Desktop page after logging in, after the update, and the failure page
    assertEquals("[0000.html, 0001.html, 0002.html]", pages.toString());
  }
}
