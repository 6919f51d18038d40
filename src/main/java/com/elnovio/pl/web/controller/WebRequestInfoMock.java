/*
 * Request info for tests, whose request wrapper, test servlet response and session over a
 * NavigatorMock are made fresh for each instance. Event queueing, cache headers and resource
 * freeing do nothing, and responseSize throws. Session clearing and invalidation reuse
 * WebRequestInfoImpl's static helpers, and clearSessionAndInvalidateLater defers the invalidation
 * until finishProcessing.
 */
package com.elnovio.pl.web.controller;

import com.elnovio.pl.web.GWTestHttpServletResponse;
import com.elnovio.pl.web.controller.request.WebRequestWrapper;
import com.elnovio.pl.web.controller.request.WebRequestWrapperMock;
import com.elnovio.pl.web.navigation.FrameId;
import com.elnovio.pl.web.navigation.NavigatorMock;
import com.elnovio.pl.web.widget.WidgetEvent;

import gw.api.web.prefs.UserPreferences;

import java.io.IOException;
import java.io.Writer;

import javax.servlet.http.HttpServletResponse;

public class WebRequestInfoMock implements WebRequestInfo {
  public WebRequestInfoMock() {
  }

  /**
   * Replaces the default WebRequestWrapperMock; the response and session stay at their defaults.
   */
  public WebRequestInfoMock(WebRequestWrapper wrapper) {
    _requestWrapper = wrapper;
  }

  public WebRequestWrapper getRequestWrapper() {
    return _requestWrapper;
  }

  public HttpServletResponse getResponse() {
    return _response;
  }

  public Writer getResponseWriter() throws IOException {
    // The writer comes from the GWTestHttpServletResponse made with this object.
    return getResponse().getWriter();
  }

  public int responseSize() {
    throw new UnsupportedOperationException("Mock request info does not support responseSize method");
  }

  public WebSession getSession() {
    return _session;
  }

  /**
   * Returns null, so callers must cope with missing preferences.
   */
  public UserPreferences getUserPreferences() {
    return null;
  }

  public void queueEvent(WidgetEvent e) {
  }

  /**
   * queueEvent discards its argument, so this returns an empty array.
   */
  public WidgetEvent[] getQueuedEvents() {
    return new WidgetEvent[]{};
  }

  public void freeTemporaryResources() {
  }

  public void setNoCacheHeadersOnResponse() {
    //no-op
  }

  public FrameId getCurrentWindow() {
    // Null until setCurrentWindow is called.
    return _frameId;
  }

  public void setCurrentWindow(FrameId frameId) {
    _frameId = frameId;
  }

  public RenderStepDestinationCache getRenderStepDestinationCache() {
    return _renderStepDestinationCache;
  }

  /**
   * Resetting the flag afterwards keeps a later finishProcessing from invalidating a second time.
   */
  public void invalidateSession() {
    WebRequestInfoImpl.invalidateSession(this);
    _invalidateSessionOnFinish = false;
  }

  /**
   * The session is cleared now and invalidated when finishProcessing runs.
   */
  public void clearSessionAndInvalidateLater() {
    WebRequestInfoImpl.clearSession(this);
    _invalidateSessionOnFinish = true;
  }

  /**
   * invalidateSession resets the flag, so a second finishProcessing does nothing; without a prior
   * clearSessionAndInvalidateLater nothing happens.
   */
  public void finishProcessing() {
    if (_invalidateSessionOnFinish) {
      invalidateSession();
    }
  }

  private WebRequestWrapper _requestWrapper = new WebRequestWrapperMock();
  private HttpServletResponse _response = new GWTestHttpServletResponse();
  private WebSession _session = new WebSessionMock(new NavigatorMock(true));
  private FrameId _frameId;
  private final RenderStepDestinationCache _renderStepDestinationCache = new RenderStepDestinationCache();
  private boolean _invalidateSessionOnFinish;

}
