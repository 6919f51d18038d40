// Stand-in for the platform's factory of web sessions, one per HTTP session.
package com.elnovio.pl.web.controller;

import javax.servlet.http.HttpServletRequest;

public interface WebSessionFactory {
  WebSession getOrCreateWebSession(HttpServletRequest request);
}
