package com.elnovio.commons.smoketest;

import java.nio.ByteBuffer;

/**
 * Records the pages a smoke test passes through, and renders screenshots of them.
 */
public interface ISmokeTestPageRecorder {

  /**
   * Gives the HTML of the page shown now.
   */
  interface Source {
    ByteBuffer getHtmlSource();
  }

  /**
   * A rendered image of a page.
   */
  interface Screenshot {
    ByteBuffer contents();

    String imageFileExtension();
  }

  /**
   * Records nothing and has no screenshots.
   */
  ISmokeTestPageRecorder NULL_RECORDER = new ISmokeTestPageRecorder() {
    // Records nothing, so tests can run with no recorder.
    public void recordCurrentPage(Source source) {
    }

    public Screenshot takeScreenshot(Source source) {
      // Throws instead of returning null, so code that needs a screenshot must have a real
      // recorder.
      throw new IllegalStateException("No page recorder, so no screenshots");
    }
  };

  void recordCurrentPage(Source source);

  Screenshot takeScreenshot(Source source);
}
