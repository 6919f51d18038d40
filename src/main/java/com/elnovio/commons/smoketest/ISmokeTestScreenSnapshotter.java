package com.elnovio.commons.smoketest;

import java.io.Closeable;
import java.nio.ByteBuffer;
import java.util.Optional;

/**
 * Renders page HTML into an image.
 */
public interface ISmokeTestScreenSnapshotter extends Closeable {

  /**
   * Makes a snapshotter when its rendering engine is available.
   */
  interface Factory {
    /**
     * Empty when the rendering engine is not available. Width and height size the rendered page.
     */
    Optional<ISmokeTestScreenSnapshotter> createSnapshotter(boolean showInWindow, int width, int height);
  }

  /**
   * Renders nothing.
   */
  ISmokeTestScreenSnapshotter NULL_SNAPSHOTTER = new ISmokeTestScreenSnapshotter() {
    public Optional<ByteBuffer> htmlToScreenshot(ByteBuffer html) {
      // Always empty, so callers get no image.
      return Optional.empty();
    }

    public String getImageFileExtension() {
      // Still gives an extension, so callers can name files without checking for this snapshotter.
      return "png";
    }

    public void close() {
    }
  };

  /**
   * @return the image, or empty when none could be rendered
   */
  Optional<ByteBuffer> htmlToScreenshot(ByteBuffer html);

  String getImageFileExtension();
}
