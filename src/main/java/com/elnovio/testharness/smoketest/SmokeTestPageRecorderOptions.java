/*
 * Holds fixed settings for a smoke-test page recorder: which pages to record, whether and how
 * screenshots are taken, and the screenshot size. Instances come only from the nested Builder,
 * which starts from defaults (failure pages only, screenshots if available, 1920 by 1080), lets
 * callers override each setting, and can apply system properties before build copies the current
 * values into a new instance.
 */
package com.elnovio.testharness.smoketest;

public class SmokeTestPageRecorderOptions {

  /**
   * With EVERY_PAGE the zip recorder stores every page it is given, while with FAILURE_ONLY it
   * keeps only failure pages.
   */
  public enum RecordingLevel {
    FAILURE_ONLY,
    EVERY_PAGE
  }

  public enum ScreenshotLevel {
    // Create no screenshots, even if dependencies are available
    OFF,
    // Create screenshots if dependencies are available (currently, only in dev builds of Elnovio)
    ON_IF_AVAILABLE,
    // Create screenshots, and complain to log if dependencies are not available
    ON,
    // Create a visible browser window
    ON_IN_WINDOW
  }

  /**
   * All fields are final and set only through the private constructor, so options cannot change
   * once built.
   */
  private final RecordingLevel _recordingLevel;
  private final ScreenshotLevel _screenshotLevel;
  private final int _screenshotWidth;
  private final int _screenshotHeight;

  public static Builder builder() {
    return new Builder();
  }

  private SmokeTestPageRecorderOptions(
      RecordingLevel recordingLevel,
      ScreenshotLevel screenshotLevel,
      int screenshotWidth,
      int screenshotHeight) {
    _recordingLevel = recordingLevel;
    _screenshotLevel = screenshotLevel;
    _screenshotWidth = screenshotWidth;
    _screenshotHeight = screenshotHeight;
  }

  public RecordingLevel getRecordingLevel() {
    return _recordingLevel;
  }

  public ScreenshotLevel getScreenshotLevel() {
    return _screenshotLevel;
  }

  public int getScreenshotWidth() {
    return _screenshotWidth;
  }

  public int getScreenshotHeight() {
    return _screenshotHeight;
  }

  public static class Builder {

    private RecordingLevel _recordingLevel = RecordingLevel.FAILURE_ONLY;
    private ScreenshotLevel _screenshotLevel = ScreenshotLevel.ON_IF_AVAILABLE;
    private int _screenshotWidth = 1920;
    private int _screenshotHeight = 1080;

    private Builder() {
    }

    public Builder withRecordingLevel(RecordingLevel recordingLevel) {
      _recordingLevel = recordingLevel;
      return this;
    }

    public Builder withScreenshotLevel(ScreenshotLevel screenshotLevel) {
      _screenshotLevel = screenshotLevel;
      return this;
    }

    /**
     * Width and height are stored as given, with no range check at this point.
     */
    public Builder withScreenshotSize(int width, int height) {
      _screenshotWidth = width;
      _screenshotHeight = height;
      return this;
    }

    /**
     * Settings can only be switched on here, never off: a property that is absent or not "true"
     * (any case) leaves the current value alone, and a later with call still overrides it.
     */
    public Builder useSystemParameters() {
      if (Boolean.parseBoolean(System.getProperty("gw.smoketest.record"))) {
        withRecordingLevel(RecordingLevel.EVERY_PAGE);
      }
      if (Boolean.parseBoolean(System.getProperty("gw.smoketest.record.showInWindow"))) {
        withScreenshotLevel(ScreenshotLevel.ON_IN_WINDOW);
      }
      return this;
    }

    /**
     * Each call copies the current values, so the builder can be changed and reused without
     * affecting options already built.
     */
    public SmokeTestPageRecorderOptions build() {
      return new SmokeTestPageRecorderOptions(
          _recordingLevel,
          _screenshotLevel,
          _screenshotWidth,
          _screenshotHeight
      );
    }
  }
}
