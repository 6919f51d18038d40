/*
 * Test web controller that init installs as the WebController in PLDependencies. It gives tests a
 * NavigatorMock, a WebSessionMock built on that navigator, and a response whose output collects in
 * an in-memory buffer. Queries about the last destination gone to or pushed, and setting the
 * current location, go to the navigator. Request handling throws UnsupportedOperationException,
 * lifecycle and header methods do nothing, and the current window starts as MAIN.
 */
package com.elnovio.pl.web.controller;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.GWTestHttpServletResponse;
import com.elnovio.pl.web.controller.request.WebRequestWrapperMock;
import com.elnovio.pl.web.navigation.Destination;
import com.elnovio.pl.web.navigation.FrameId;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.navigation.Navigator;
import com.elnovio.pl.web.navigation.NavigatorMock;

import gw.util.StreamUtil;

import java.io.ByteArrayOutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WebControllerMock implements WebController {

  /**
   * Defaults to go navigation disallowed and pop allowed.
   */
  public static WebControllerMock init() {
    return init(false);
  }

  public static WebControllerMock init(boolean doMocksAllowGo) {
    return init(doMocksAllowGo, true);
  }

  public static WebControllerMock init(boolean doMocksAllowGo, boolean doMocksAllowPop) {
    WebControllerMock webControllerMock = new WebControllerMock(doMocksAllowGo, doMocksAllowPop);
    PLDependencies.setWebController(webControllerMock);    
    return webControllerMock;
  }

  /**
   * The location is set after registration, on the navigator made in the constructor; pop stays
   * allowed.
   */
  public static WebControllerMock init(boolean doMocksAllowGo, Location expectedCurrentLocation) {
    WebControllerMock webControllerMock = new WebControllerMock(doMocksAllowGo, true);
    PLDependencies.setWebController(webControllerMock);
    webControllerMock.setCurrentLocation(expectedCurrentLocation);
    return webControllerMock;
  }

  public static WebControllerMock init(boolean doMocksAllowGo, boolean doMocksAllowPop, Location expectedCurrentLocation) {
    WebControllerMock webControllerMock = new WebControllerMock(doMocksAllowGo, doMocksAllowPop);
    PLDependencies.setWebController(webControllerMock);
    webControllerMock.setCurrentLocation(expectedCurrentLocation);
    return webControllerMock;
  }

  protected WebControllerMock(boolean doMocksAllowGo, boolean doMocksAllowPop) {
    // The flags are handed to the mock navigator, which allows or blocks go and pop navigation accordingly
    _navigator = new NavigatorMock(doMocksAllowGo, doMocksAllowPop);
    // The navigator must be assigned first because the session is built around it. The response
    // relies on the output buffer field, which is already set because field initializers run
    // before the constructor body.
    _session = makeWebSessionMock();
    _response = makeHttpServletResponseMock();        
    _currentWindow = FrameId.MAIN;
  }

  protected WebControllerMock(boolean doMocksAllowGo) {
    // Same setup as the two-flag constructor with pop navigation allowed.
    _navigator = new NavigatorMock(doMocksAllowGo, true);
    _session = makeWebSessionMock();
    _response = makeHttpServletResponseMock();
    _currentWindow = FrameId.MAIN;    
  }

  /**
   * Runs during construction, so an override in a subclass sees that subclass's own fields not yet
   * initialized.
   */
  protected WebSession makeWebSessionMock() {
    return new WebSessionMock(_navigator);
  }

  public void handleRequest(HttpServletRequest request, HttpServletResponse response) {
    throw new UnsupportedOperationException();
  }

  public WebSession getSession() {
    return _session;
  }

  public void setSession(WebSession session) {
    _session = session;
  }

  public Navigator getNavigator() {
    return _navigator;
  }

  /**
   * Same object as getNavigator, typed as the mock so tests can reach its extra methods.
   */
  public NavigatorMock getNavigatorMock() {
    return _navigator;
  }

  public Destination getLastDestinationGoneTo() {
    return _navigator.getLastDestinationGoneTo();
  }

  public Destination getLastDestinationPushed() {
    return _navigator.getLastDestinationPushed();
  }

  public void setCurrentLocation(Location location) {
    _navigator.setCurrentLocation(location);
  }

  public WebRequestWrapperMock getRequest() {
    return _request;
  }

  public HttpServletResponse getResponse() {
    return _response;
  }

  public FrameId getCurrentWindow() {
    return _currentWindow;
  }

  public void setCurrentWindow(FrameId currentWindow) {
    _currentWindow = currentWindow;
  }

  // Mock classes
  protected HttpServletResponse makeHttpServletResponseMock() {
    GWTestHttpServletResponse response = new GWTestHttpServletResponse();
    // Ties the response to the shared buffer that getWrittenToExternalResponse reads.
    response.setOutputStream(_externalResponseOutputStream);
    return response;
  }

  /**
   * Returns what has been written to the mock response's output stream.
   *
   * @return content written to the external response from this controller.
   */
  public String getWrittenToExternalResponse() {
    // Converts the whole buffer on each call; output accumulates across requests because nothing
    // here clears it.
    return StreamUtil.toString(_externalResponseOutputStream.toByteArray());
  }

  public String getBaseURL() {
    return "http://localhost:8080/mock";
  }

  /**
   * Returns null, whereas getRequestInfo returns the WebRequestInfoMock made with this controller.
   */
  public WebRequestInfo setupRequestInfo(HttpServletRequest request, HttpServletResponse response) {
    return null;
  }

  public void clearRequestInfo() {
    // no-op
  }

  public void setRequiredDynamicHeaders(HttpServletResponse response) {
    // no-op
  }

  public void disableNormalRendering() {
    // no-op
  }

  public WebRequestInfo getRequestInfo() {
    return _requestInfo;
  }

  public String getResourcesDir() {
    return "resources/";
  }

  public String getJavascriptDir() {
    return "resources/javascript/";
  }

  /**
   * Replaces only the controller's navigator; the session made at construction was built with the
   * earlier one.
   */
  public void setNavigatorMock(NavigatorMock navigator) {
    _navigator = navigator;
  }

  public void start() throws Exception {
    // Do nothing for mock
  }

  public void stop() throws Exception {
    // Do nothing for mock
  }

	/**
	 * Gives the same directory as getResourcesDir, with no locale-specific path.
	 */
	public String getLocalizedResourcesDir() {
		return getResourcesDir();	
	}

  private WebSession _session;
  private NavigatorMock _navigator;
  private ByteArrayOutputStream _externalResponseOutputStream = new ByteArrayOutputStream();
  /**
   * This request wrapper is separate from the one held by _requestInfo.
   */
  private WebRequestWrapperMock _request = new WebRequestWrapperMock();
  private HttpServletResponse _response;
  private FrameId _currentWindow;
  private WebRequestInfo _requestInfo = new WebRequestInfoMock();

}
