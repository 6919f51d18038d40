/*
 * Sends smoke test requests to a remote server over HTTP and reports each round trip to the test's
 * branch context. createSmokeTestResponse times the execute call and wraps the response. When that
 * wrapper closes, afterResponseParsed sleeps for a randomized user think time. It then logs slow
 * transactions and passes duration, wait and write-transaction status to handleRoundTrip.
 * Responses read through bodyAsBytes are marked binary and skip this reporting. The server address
 * comes from the test base.
 */
package com.elnovio.commons.smoketest;

import com.elnovio.commons.smoketest.htmlpage.SmokeTestResponse;
import com.elnovio.commons.system.smoketest.ISmokeTestLoopManager;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.random.GlobalRandomSource;
import com.elnovio.testharness.PerfActionSmokeTestHelperCallbacks;

import gw.pl.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.CloseableHttpClient;

public class RemoteModeSmokeTestHelper extends BrowserlessSmokeTestHelperBase {

  /**
   * Threshold in milliseconds, read from the LongRequestThreshold system property with a default
   * of 5000. It is static and mutable, so a change affects every instance.
   */
  public static int longRequestThreshold = Integer.getInteger("LongRequestThreshold", 5000);

  private class RemoteHttpClientSmokeTestResponse extends HttpClientSmokeTestResponse {

    private final long _duration;
    /**
     * Set once the body is read as bytes; close then skips think time and reporting.
     */
    private boolean _isBinary = false;

    RemoteHttpClientSmokeTestResponse(CloseableHttpResponse httpResponse, long duration) {
      // With no request transaction id, the long-request warning can never fire for these
      // responses.
      super(httpResponse, null);
      _duration = duration;
    }

    RemoteHttpClientSmokeTestResponse(CloseableHttpResponse httpResponse, long duration, String requestHeaderTransactionID) {
      super(httpResponse, requestHeaderTransactionID);
      _duration = duration;
    }

    @Override
    public byte[] bodyAsBytes() throws IOException {
      _isBinary = true;
      return super.bodyAsBytes();
    }

    @Override
    public void close() throws IOException {
      // Reporting, including the think-time sleep, runs only after super.close returns; if it
      // throws, nothing is reported.
      super.close();
      if (!_isBinary) {
        // The header name is matched case-insensitively.
        boolean hadWriteTransaction = hasHeaderCaseInsensitivelyMatching("X-Elnovio-Write-Transaction");
        afterResponseParsed(_duration, hadWriteTransaction, _headerFromRequestTransactionID);
      }
    }
  }

  public RemoteModeSmokeTestHelper(PerfActionSmokeTestHelperCallbacks smokeTest) {
    super(smokeTest);
  }

  @Override
  public PerfActionSmokeTestHelperCallbacks getTestBase() {
    return (PerfActionSmokeTestHelperCallbacks) super.getTestBase();
  }

  @Override
  protected String getAppUrlBase() {
    return getTestBase().getServerTarget();
  }

  @Override
  public void pauseForGivenMillis(long millis) {
    try {
      Thread.sleep(millis);
    } catch (InterruptedException e) {
    }
  }

  @Override
  public void writeBinaryFile(String fileFullPathname, InputStream is) throws IOException {
    File file = new File(fileFullPathname);
    FileUtil.copyBinaryFile(is, file);

    // Check that the above succeeded.
    if (file.length() == 0) {
      throw new IllegalArgumentException("Expected file length to be larger than 0 bytes after writing");
    }
  }

  /**
   * Downloads without a timeout.
   */
  @Override
  public InputStream download(String elementId) {
    return super.downloadWithoutTimeout(elementId);
  }

  @Override
  protected SmokeTestResponse createSmokeTestResponse(CloseableHttpClient httpClient, HttpRequestBase request, String requestHeaderTransactionID) throws IOException {
    long timeBefore = System.currentTimeMillis();
    // The duration covers only the execute call, not later reading of the body.
    CloseableHttpResponse httpResponse = httpClient.execute(request, _clientContext);
    long duration = System.currentTimeMillis() - timeBefore;
    return new RemoteHttpClientSmokeTestResponse(httpResponse, duration, requestHeaderTransactionID);
  }

  private void afterResponseParsed(long duration, boolean hadWriteTransaction, String headerWithTransactionID) {
    // The pause is taken before reporting, and its measured length is reported as the user wait.
    long userWait = pauseForUserThink();
    String source = getTestBase().getName();
    ISmokeTestLoopManager loopManager = getTestBase().getLoop();
    int loopCount = loopManager.getLoopCount();

    // The comparison is strict: at the default, 5000 ms is not logged and 5001 ms is.
    if (duration > longRequestThreshold && headerWithTransactionID != null) {
      perfLogger.warn("Long request: " + getCurrentPageName() + " took " + duration + " ms for transaction with id: " + headerWithTransactionID);
    }

    // Both durations are cast to int for the branch context.
    getTestBase().getBranchContext().handleRoundTrip(loopCount, (int)duration, (int)userWait, source, getCurrentPageName(), hadWriteTransaction);
  }

  private long pauseForUserThink() {
    long timeBefore = System.currentTimeMillis();
    long requestedWaitTime = getPauseInMillis();

    // The bounds are 90% and 110% of the requested time. For 2000 ms they are 1800 and 2200.
    long randomizedWaitTime = GlobalRandomSource.GW_RANDOM.NUM.nextInt((int) (requestedWaitTime * .9), (int) (requestedWaitTime * 1.1));
    // A zero or negative wait skips the sleep entirely.
    if (randomizedWaitTime > 0) {
      try {
        Thread.sleep(randomizedWaitTime);
      } catch (InterruptedException e) {
        // Restores the interrupt flag so code further up the call stack can still see it.
        Thread.currentThread().interrupt();
        PLLoggerCategory.TEST.debug(Thread.currentThread().getName() + " interrupted while sleeping.  Setting interrupt");
      }
    }
    // Returns the measured elapsed time, which can differ from the randomized target.
    return System.currentTimeMillis() - timeBefore;
  }

  private long getPauseInMillis() {
    // No pause on the first request. Otherwise the pause is factor times delay, so factor 2 and
    // delay 1500 give 3000 ms before randomizing.
    return isFirstTime() ? 0 : getTestBase().getUserDelayFactor() * getTestBase().getUserDelay();
  }
}
