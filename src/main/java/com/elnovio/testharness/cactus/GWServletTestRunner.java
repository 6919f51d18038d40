/*
 * Runs Cactus test suites on GET; the suite class must be given in the "suite" parameter, and
 * without it only a plain message is written. After the request it prints each source-path
 * directory of the current Gosu module and each class-loader URL to stdout, and it always calls
 * AbstractTest.cleanupAbstractTest.
 */
package com.elnovio.testharness.cactus;

import com.elnovio.testharness.AbstractTest;

import gw.fs.IDirectory;
import org.apache.cactus.server.runner.ServletTestRunner;
import gw.lang.reflect.TypeSystem;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class GWServletTestRunner extends ServletTestRunner {

  @Override
  public void doGet(HttpServletRequest theRequest, HttpServletResponse theResponse) throws ServletException, IOException {     
    try {
      String suiteClassName = theRequest.getParameter("suite");
      if (suiteClassName == null) {
        theResponse.setContentType("text/xml");
        PrintWriter pw = theResponse.getWriter();
        pw.println("You need to pass in the class to test using the parameter variable 'suite'"); 
      } else {
              super.doGet(theRequest, theResponse);
      } 
      // A directory whose path lookup throws NullPointerException is skipped silently.
      List<IDirectory> sourcePath = TypeSystem.getCurrentModule().getSourcePath();
      for (IDirectory iDirectory : sourcePath) {
        try {
          System.out.println(" @@@====>>>>>>> "+iDirectory.getPath().getPathString());
        } catch (NullPointerException npe) {
          // ignore
        }
      }

      try {
        // If the loader is not a URLClassLoader, the cast fails, the exception is swallowed and no
        // URLs are printed.
        URLClassLoader l = (URLClassLoader)this.getClass().getClassLoader();
        for (URL url : l.getURLs()) {
          System.out.println(" @@@====>>>>>>> "+url);
        }
      } catch (Exception e) {
      }

    } finally {
      // Runs after every request: missing suite, finished suite or thrown exception.
      AbstractTest.cleanupAbstractTest();
    }

  }
  
}
