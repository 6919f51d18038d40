// Stand-in for the platform's handler of one kind of web request.
package com.elnovio.pl.web.controller;

public interface WebRequestHandler {
  boolean canHandle(WebRequestInfo request);
}
