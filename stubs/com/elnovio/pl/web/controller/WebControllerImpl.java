// Stand-in for the platform's web controller; only its lookup of the handler of a request among its handlers.
package com.elnovio.pl.web.controller;

import java.util.ArrayList;
import java.util.List;

public class WebControllerImpl {
  private final List<WebRequestHandler> _handlers = new ArrayList<WebRequestHandler>();

  public void addRequestHandler(WebRequestHandler handler) {
    _handlers.add(handler);
  }

  WebRequestHandler findAppropriateRequestHandler(WebRequestInfo request) {
    for (WebRequestHandler handler : _handlers) {
      if (handler.canHandle(request)) {
        return handler;
      }
    }
    return null;
  }
}
