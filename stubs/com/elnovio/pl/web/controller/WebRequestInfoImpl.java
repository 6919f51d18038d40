// Stand-in for the platform's request state; only its session helpers, over the request's HTTP session.
package com.elnovio.pl.web.controller;

import javax.servlet.http.HttpSession;

public class WebRequestInfoImpl {
  public static void invalidateSession(WebRequestInfo info) {
    HttpSession session = info.getRequestWrapper().getRequest().getSession(false);
    if (session != null) {
      session.invalidate();
    }
  }

  public static void clearSession(WebRequestInfo info) {
    HttpSession session = info.getRequestWrapper().getRequest().getSession(false);
    if (session != null) {
      for (String name : java.util.Collections.list(session.getAttributeNames())) {
        session.removeAttribute(name);
      }
    }
  }
}
