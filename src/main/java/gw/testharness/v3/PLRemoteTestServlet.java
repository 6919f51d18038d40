/*
 * Remote test servlet that answers an isStarted probe itself and passes all other requests to the
 * base servlet. After each passed request it clears the permission checks, the service token and
 * the PCF verification context. Servlet-environment setup follows the base init, and console
 * appenders are re-initialised whenever standard output is redirected.
 */
package gw.testharness.v3;

import com.elnovio.logging.LoggingSystemProvider;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.security.PermCheck;
import com.elnovio.pl.system.server.InitTab;
import com.elnovio.pl.system.servlet.ServletUtilities;
import com.elnovio.pl.web.config.PCFVerificationContextImpl;

import gw.testharness.servlet.RemoteTestServlet;
import gw.util.GosuStringUtil;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PLRemoteTestServlet extends RemoteTestServlet {

  /**
   * Compared with the last path segment of a request.
   */
  public static String IS_STARTED = "isStarted";

  @Override
  protected void afterStreamRedirected(StreamInfo streamInfo) {
    if (streamInfo instanceof SystemOutInfo) {
      LoggingSystemProvider.get().reInitializeConsoleAppenders();
    }
  }

  @Override
  public void init() throws ServletException {
    super.init();
    ServletUtilities.initServletEnvironment( getServletContext() );
  }

  @Override
  protected void handleRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    String[] pathComponents = GosuStringUtil.split(request.getPathInfo(), "/");
    // Only the last segment counts, e.g. path info "/run/isStarted" yields "isStarted".
    String lastComponent = pathComponents[pathComponents.length - 1];
    if (IS_STARTED.equals(lastComponent)) {
      handleIsStartedRequest(response);
      return;
    }

    // The cleanup in finally runs whether the base handler returns or throws.
    try {
      super.handleRequest(request, response);
    } finally {
      PermCheck.reset();
      // The token reset is skipped when no common dependencies are set.
      if (PLDependencies.getCommonDependencies() != null) {
        PLDependencies.getCommonDependencies().setServiceToken(null);
      }
      PCFVerificationContextImpl.destroyContext();
    }
  }

  private void handleIsStartedRequest(HttpServletResponse response) throws IOException {
    response.setContentType("text/plain; charset=UTF8");
    PrintWriter out = response.getWriter();

    try {
      // Prints "true" or "false": true when the current run level equals the starting run level.
      out.print(InitTab.getInstance().getRunLevelNoLock() == InitTab.getStartingRunlevel());
    } finally {
      out.close();
    }
  }
}
