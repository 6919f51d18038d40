/*
 * Records the HTML of smoke-test pages, plus screenshots rendered from it when a snapshotter is
 * available, as entries in a zip file under a "screenshots" subdirectory, and also writes failing
 * pages as standalone files. The zip stream is opened lazily on the first entry, and entries are
 * named from a running four-digit counter. The snapshotter is chosen once in the constructor from
 * the options and loaded by reflection, falling back to a null snapshotter. After close, record
 * calls do nothing and takeScreenshot throws.
 */
package com.elnovio.testharness.smoketest;

import com.elnovio.commons.smoketest.ISmokeTestPageRecorder;
import com.elnovio.commons.smoketest.ISmokeTestScreenSnapshotter;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Optional;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.lang.StringUtils;

/**
 * This class saves the data passed to {@link #recordCurrentPage} and {@link #recordFailurePage} in
 * a zip file in case we need it. These convenience methods capture the current page for later
 * viewing, for example in the case of failure they write the current page to a file for later
 * post-mortem.
 * <p/>
 * Note the object should be closed.
 */
public class ZipFileSmokeTestPageRecorder implements ISmokeTestPageRecorder {

  /**
   * Buffer size for the stream under the zip output, 128 * 1024 = 131072 bytes.
   */
  private static final int BUFFER_SIZE = 128 * 1024; // bytes

  private final File _directory;
  private final String _recordingName;
  private final SmokeTestPageRecorderOptions _options;
  private final boolean _recordEveryPage;
  private final ISmokeTestScreenSnapshotter _screenSnapshotter;

  /**
   * Both stay null until the first entry is added, and stay null if the directory or file cannot
   * be created, so every later add tries to open them again.
   */
  private File _zipFile = null;
  private ZipOutputStream _zipOutputStream = null;
  /**
   * Counter for the next entry name; it advances once per page, so a page's HTML and its
   * screenshot share one base name.
   */
  private int _lastFileIndex = 0;
  private boolean _closed = false;

  /**
   * @param directory path to where the zip file will be created
   * @param recordingName name that may be used in file names when storing the history to disc.  Should be unique among the various instances of this class.
   */
  public ZipFileSmokeTestPageRecorder(File directory, String recordingName, SmokeTestPageRecorderOptions options) {
    _directory = directory;
    _recordingName = recordingName;
    _options = options;
    _recordEveryPage = _options.getRecordingLevel() == SmokeTestPageRecorderOptions.RecordingLevel.EVERY_PAGE;
    // Never null, because creation falls back to the null snapshotter; it is built before any page
    // is recorded.
    _screenSnapshotter = createScreenSnapshotter();
  }

  @Override
  public void recordCurrentPage(Source source) {
    if (_closed)
      return;

    // With FAILURE_ONLY, ordinary pages are dropped entirely and no zip file is ever created.
    if (_recordEveryPage) {
      ByteBuffer html = source.getHtmlSource();
      if (html != null)
        addToZip(html);
    }
  }

  public void recordFailurePage(Source source) {
    if (_closed)
      return;

    ByteBuffer html = source.getHtmlSource();
    if (html != null) {
      // Only an already-open zip gets the failure page, so with FAILURE_ONLY a failure does not
      // create a zip, and with EVERY_PAGE it becomes the last entry.
      if (_zipOutputStream != null) {
        addToZip(html);
      }
      // The standalone failure files are written whatever the recording level.
      saveCurrentPageToFile(html);
    }
  }

  @Override
  public Screenshot takeScreenshot(Source source) {
    if (_closed)
      throw new IllegalStateException("Cannot take screenshot when recorder is closed (which happens when test ends)");

    ByteBuffer html = source.getHtmlSource();
    if (html == null) {
      throw new IllegalStateException("Could not read HTML for current page in order to construct snapshot");
    }
    // An empty result, from the null snapshotter or a failed render, becomes an
    // IllegalStateException whose message lists the screenshot requirements.
    return _screenSnapshotter.htmlToScreenshot(html)
        .map(this::createScreenshot)
        .orElseThrow(() -> new IllegalStateException(screenshotFailureMessage("Screenshots not enabled")));
  }

  /**
   * The extension is read from the snapshotter on each call, not stored with the bytes.
   */
  private Screenshot createScreenshot(ByteBuffer contents) {
    return new Screenshot() {
      public ByteBuffer contents() {
        return contents;
      }

      public String imageFileExtension() {
        return _screenSnapshotter.getImageFileExtension();
      }
    };
  }

  public void close() {
    if (_closed)
      return;
    // An IOException from either close is logged and not rethrown, and the finally block marks the
    // recorder closed anyway, so close runs its body only once.
    try {
      _screenSnapshotter.close();
      if (_zipOutputStream != null) {
        _zipOutputStream.close();
        _zipOutputStream = null;
      }
      _zipFile = null;
    } catch (IOException e) {
      PLLoggerCategory.TEST.error("Error closing smoke test zip file '" + _zipFile + "'", e);
    } finally {
      _closed = true;
    }
  }

  ////////////////////////////////////////////////////   Private Methods   ////////////////////////////////////////////////////
  
  private void addToZip(ByteBuffer html) {
    // For example, the first page becomes "0000.html" and, if rendered, "0000." plus the
    // snapshotter's extension; the counter advances even when the zip cannot be opened.
    String fileBaseName = getNextFileBaseName(_lastFileIndex);
    _lastFileIndex++;
    addToZipWithName(fileBaseName + ".html", html);
    _screenSnapshotter.htmlToScreenshot(html).ifPresent(screenshotImage -> {
      String screenshotFileName = fileBaseName + "." + _screenSnapshotter.getImageFileExtension();
      addToZipWithName(screenshotFileName, screenshotImage);
    });
  }

  private static String getNextFileBaseName(int lastFileIndex) {
    return zeroPad(lastFileIndex);
  }

  /**
   * For example, 7 becomes "0007"; numbers with more than four digits, such as 12345, stay
   * unpadded.
   */
  private static String zeroPad(int number) {
    return StringUtils.leftPad(Integer.toString(number), 4, "0");
  }
  
  /**
   * Writes the backing array from position to limit without moving the position, so the same
   * buffer can then be passed to the snapshotter.
   */
  private void addToZipWithName(String fileName, ByteBuffer html) {
    initializeZipFileIfNecessary().ifPresent(zipOutputStream -> {
      try {
        ZipEntry zipEntry = new ZipEntry(fileName);
        zipOutputStream.putNextEntry(zipEntry);
        try {
          zipOutputStream.write(html.array(), html.position(), html.limit() - html.position());
        } finally {
          // Ending the entry in finally means a failed write still closes it before the next
          // putNextEntry.
          zipOutputStream.closeEntry();
        }
      } catch (IOException e) {
        // Failures are only logged, so one bad entry does not stop the recording.
        PLLoggerCategory.TEST.error("Could not add HTML to smoke test recording zip file", e);
      }
    });
  }

  private Optional<ZipOutputStream> initializeZipFileIfNecessary() {
    if (_zipOutputStream == null) {
      File screenshotsDir = new File(_directory, "screenshots");
      // If the directory cannot be made, an empty Optional is returned and that entry is skipped.
      if (!screenshotsDir.isDirectory() && !screenshotsDir.mkdirs()) {
        PLLoggerCategory.TEST.error("Could not create screenshots directory '" + screenshotsDir + "'");
      } else {
        // FileOutputStream truncates any existing file, so a zip with the same recording name is
        // replaced.
        File zipFile = new File(screenshotsDir, _recordingName + ".zip");
        try {
          FileOutputStream fos = new FileOutputStream(zipFile);
          _zipOutputStream = new ZipOutputStream(new BufferedOutputStream(fos, BUFFER_SIZE));
          _zipFile = zipFile;
        } catch (FileNotFoundException e) {
          PLLoggerCategory.TEST.error("Could not open zip file '" + zipFile + "'", e);
        }
      }
    }
    return Optional.ofNullable(_zipOutputStream);
  }

  private void saveCurrentPageToFile(ByteBuffer html) {
    saveBytesToFailureFile(html, "HTML", "html");
    _screenSnapshotter.htmlToScreenshot(html).ifPresent(screenshot -> {
      String fileExtension = _screenSnapshotter.getImageFileExtension();
      saveBytesToFailureFile(screenshot, "screenshot", fileExtension);
    });
  }

  private void saveBytesToFailureFile(ByteBuffer bytes, String fileType, String fileExtension) {
    // Written straight into the directory, not the screenshots subdirectory, as
    // "fail.<recordingName>.<extension>", so a later failure under the same name overwrites the
    // earlier file.
    String fileName = "fail." + _recordingName + "." + fileExtension;
    File toFileHtml = new File(_directory, fileName);
    try (FileOutputStream fos = new FileOutputStream(toFileHtml))
    {
      fos.write(bytes.array(), bytes.position(), bytes.limit() - bytes.position());
      PLLoggerCategory.TEST.error(fileType + " for failed page written to '" + toFileHtml + "'");
    } catch (IOException e) {
      PLLoggerCategory.TEST.error("Could not write " + fileType + " for failed page to '" + toFileHtml + "'", e);
    }
  }

  private ISmokeTestScreenSnapshotter createScreenSnapshotter() {
    SmokeTestPageRecorderOptions.ScreenshotLevel screenshotLevel = _options.getScreenshotLevel();
    // OFF returns at once, so no attempt is made to load the factory.
    if (screenshotLevel == SmokeTestPageRecorderOptions.ScreenshotLevel.OFF) {
      return ISmokeTestScreenSnapshotter.NULL_SNAPSHOTTER;
    }
    boolean showInWindow = screenshotLevel == SmokeTestPageRecorderOptions.ScreenshotLevel.ON_IN_WINDOW;
    int width = _options.getScreenshotWidth();
    int height = _options.getScreenshotHeight();

    Optional<ISmokeTestScreenSnapshotter> optionalSnapshotter = createScreenSnapshotterFactory()
        .flatMap(factory -> factory.createSnapshotter(showInWindow, width, height));

    // The warning is logged only for ON and ON_IN_WINDOW; ON_IF_AVAILABLE falls back silently.
    if (!optionalSnapshotter.isPresent() && screenshotLevel != SmokeTestPageRecorderOptions.ScreenshotLevel.ON_IF_AVAILABLE) {
      PLLoggerCategory.TEST.warn(screenshotFailureMessage("Could not enable screenshots"));
    }

    return optionalSnapshotter.orElse(ISmokeTestScreenSnapshotter.NULL_SNAPSHOTTER);
  }

  /**
   * A missing class, one that does not implement Factory, or one that cannot be created through
   * its no-argument constructor all yield an empty Optional.
   */
  private Optional<ISmokeTestScreenSnapshotter.Factory> createScreenSnapshotterFactory() {
    try {
      // Use reflection to allow for optional Selenium dependency
      //noinspection ConstantConditions
      Class<?> factoryClass = Class.forName("com.elnovio.testharness.smoketest.SeleniumSmokeTestScreenSnapshotterFactory");
      if (ISmokeTestScreenSnapshotter.Factory.class.isAssignableFrom(factoryClass))
        //noinspection unchecked
        return Optional.of((ISmokeTestScreenSnapshotter.Factory) factoryClass.newInstance());
    } catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
      // We simply return Optional.empty() in this case
    }
    return Optional.empty();
  }

  /**
   * Shared by the constructor-time warning and the takeScreenshot exception so both list the same
   * requirements.
   */
  private String screenshotFailureMessage(String prefix) {
    return prefix + ". Screenshots require the following:\n" +
        "  A dev build; screenshots require Selenium which is not included in customer builds\n" +
        "  Chrome; screenshots are rendered using the Chrome browser\n" +
        "  The Selenium Chrome driver (do a web search for 'ChromeDriver'); on the command line set " +
        "-Dwebdriver.chrome.driver=<location of driver>";
  }
}
