/*
 * Session factory that returns the session it was built with for every request, ignoring the
 * request itself; init registers one in PLDependencies.
 */
package com.elnovio.pl.web.controller;

import com.elnovio.pl.system.dependency.PLDependencies;

import javax.servlet.http.HttpServletRequest;

public class WebSessionFactoryImplMock implements WebSessionFactory {

  public static void init(WebSession webSession) {
    PLDependencies.setWebSessionFactory(new WebSessionFactoryImplMock(webSession));
  }

  public WebSessionFactoryImplMock(WebSession webSession) {
    _webSession = webSession;
  }

  public WebSession getOrCreateWebSession(HttpServletRequest request) {
    return _webSession;
  }
  private WebSession _webSession;
}
