// Stand-in for the platform's web controller: handles the UI's requests and holds the session and navigator.
package com.elnovio.pl.web.controller;

import com.elnovio.pl.web.navigation.Navigator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface WebController {
  void handleRequest(HttpServletRequest request, HttpServletResponse response);

  WebSession getSession();

  Navigator getNavigator();

  HttpServletResponse getResponse();

  WebRequestInfo getRequestInfo();

  String getBaseURL();
}
