/*
 * Drives the remote test servlet through the web mocks: a test request with URL, path info and
 * parameters goes to service, and the controller mock's response collects what the servlet writes.
 * One test asks whether the server is started; the other runs a single method of a nested JUnit 3
 * class.
 */
package com.elnovio.pl.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.server.InitTab;
import com.elnovio.pl.web.controller.WebControllerMock;
import com.elnovio.pl.web.controller.WebSessionMock;

import gw.testharness.v3.PLRemoteTestServlet;

import junit.framework.TestCase;

import org.junit.Test;

/**
 * The web mocks serve a request to a servlet and collect its response: the request mock carries the URL and
 * parameters, the web controller mock's response writes into the buffer that the test reads back.
 */
public class WebMocksTest {

  @Test
  public void servesARequestAndCollectsTheWrittenResponse() throws Exception {
    // Sets the starting run level property to the run level the init table already reports, before
    // the mock controller is initialised.
    System.setProperty(InitTab.STARTING_RUNLEVEL_PROPERTY, String.valueOf(InitTab.getInstance().getRunLevelNoLock().ordinal()));
    WebControllerMock controller = WebControllerMock.init();
    assertEquals(controller, PLDependencies.getWebController());
    WebSessionMock session = (WebSessionMock) controller.getSession();
    // The session returns the same cache object on each call.
    assertSame(session.getIteratorSettingsCache(), session.getIteratorSettingsCache());

    GWTestHttpServletRequest request = new GWTestHttpServletRequest();
    request.setMethod("GET");
    request.setRequestURL("http://localhost:8080/px/RemoteTestServlet/isStarted");
    request.setPathInfo("/isStarted");
    new PLRemoteTestServlet().service(request, controller.getResponse());

    assertEquals("true", controller.getWrittenToExternalResponse());
    assertEquals("text/plain; charset=UTF8", controller.getResponse().getContentType());
    assertEquals(8080, request.getServerPort());
  }

  @Test
  public void runsTheTestOfTheRequestParameterIntoTheResponseStream() throws Exception {
    WebControllerMock controller = WebControllerMock.init();
    GWTestHttpServletRequest request = new GWTestHttpServletRequest();
    // The path info names the test class, and the method parameter names the one test to run.
    request.setPathInfo("/" + Sample.class.getName());
    request.addParameter("method", "testSum");
    new PLRemoteTestServlet().service(request, controller.getResponse());

    String written = controller.getWrittenToExternalResponse();
    assertTrue(written, written.contains("sum runs in the servlet"));
    assertTrue(written, written.contains("OK (1 test)"));
  }

  public static class Sample extends TestCase {
    public void testSum() {
      System.out.println("sum runs in the servlet");
      assertEquals(2, 1 + 1);
    }

    public void testNotAsked() {
      // Would fail if called; the OK (1 test) check shows only testSum ran.
      fail("only the requested method runs");
    }
  }
}
