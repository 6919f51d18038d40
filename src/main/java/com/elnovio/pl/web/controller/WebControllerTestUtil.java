package com.elnovio.pl.web.controller;

public class WebControllerTestUtil {

  /**
   * @param impl    controller to test
   * @param request request to test for
   * @return appropriate handler for the controller/request
   */
  public static WebRequestHandler getRequestHandler(WebControllerImpl impl, WebRequestInfo request) {
    // Exposes the controller's handler lookup to tests that live outside its class.
    return impl.findAppropriateRequestHandler(request);
  }
}
