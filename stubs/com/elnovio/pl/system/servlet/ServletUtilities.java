// Stand-in for the platform's servlet helpers: remembers the servlet context the application's servlets run in.
package com.elnovio.pl.system.servlet;

import javax.servlet.ServletContext;

public class ServletUtilities {
  private static volatile ServletContext _servletContext;

  public static void initServletEnvironment(ServletContext servletContext) {
    _servletContext = servletContext;
  }
}
