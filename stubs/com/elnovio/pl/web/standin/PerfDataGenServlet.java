// Stand-in for the platform's servlet of perf data generation requests (/perfdatagen): it hands each GET to
// PerfDataGenServletHelper.
package com.elnovio.pl.web.standin;

import com.elnovio.pl.system.performance.servlet.PerfDataGenServletHelper;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PerfDataGenServlet extends HttpServlet {
  @Override
  protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
    PerfDataGenServletHelper.doGet(request, response);
  }
}
