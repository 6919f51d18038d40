/*
 * Serves test SOAP requests through Axis, using the shared engine from ServiceAdmin. The first
 * request builds the Java RPC API WSDL and makes sure the local service factory and web services
 * exist. It then publishes the WSDL to the engine and only afterwards hands requests to the normal
 * Axis servlet handling.
 */
package com.elnovio.testharness;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.server.InitTab;
import com.elnovio.pl.system.service.LocalServiceFactory;
import com.elnovio.pl.system.webservices.IJavaRpcAPI;
import com.elnovio.pl.system.webservices.JavaRpcAdapterImpl;
import com.elnovio.pl.system.webservices.WebServices;
import com.elnovio.pl.system.webservices.axis.SOAPTypeResolver;
import com.elnovio.pl.system.webservices.wsdl.WSDL;

import gw.api.system.server.Runlevel;
import gw.pl.logging.LoggerCategory;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.axis.AxisFault;
import org.apache.axis.management.ServiceAdmin;
import org.apache.axis.transport.http.AxisServlet;

/**
 * Axis servlet for test SOAP requests. On the first request it lazily initializes
 * the service factory and web services if needed and publishes the Java RPC API WSDL.
 */
public class ElnovioGUnitSoapAPIAxisServlet extends AxisServlet {

  private boolean _initialized = false;


  @Override
  public void init() throws ServletException {
    try {
      // Assigned before super.init() runs so the servlet uses this shared engine. A fault while
      // fetching it aborts init as an unchecked exception.
      axisServer = ServiceAdmin.getEngine();
    } catch (AxisFault axisFault) {
      throw new RuntimeException(axisFault);
    }
    super.init();
  }

  public final void service(final ServletRequest req, final ServletResponse res)
      throws IOException, ServletException
  {
    try {
      LoggerCategory.TEST.debug("Received debug request for " +
          ((HttpServletRequest)req).getRequestURI());
      // Checked twice around the lock so that concurrent first requests run the setup once. The
      // flag is set last, so if any step throws, the next request retries the whole setup.
      if (!_initialized) {
        synchronized(this) {
          if (!_initialized) {
            // Builds the WSDL for the Java RPC API
            WSDL wsdl = new WSDL(IJavaRpcAPI.class,
                JavaRpcAdapterImpl.class, SOAPTypeResolver.getAPINamespace());
            if (PLDependencies.getServiceFactory() == null) {
              LocalServiceFactory.init();
            }
            if (PLDependencies.getWebServices() == null) {
              Runlevel runlevel = InitTab.getInstance().getRunLevel();
              // Web services start only when the runlevel is not earlier than SHUTDOWN; otherwise
              // setup fails and the request is just logged.
              if (runlevel.isEarlier(Runlevel.SHUTDOWN)) {
                throw new IllegalStateException("Cannot initialize SOAP or the Gosu debugger. The server needs to at least a runlevel of 'SHUTDOWN''");
              }
              WebServices.init();
            }
            // Publish the WSDL
            wsdl.publish(getEngine());
            _initialized = true;
          }
        }
      }
      super.service(req, res);
    } catch (Throwable e) {
      // Every failure is swallowed and logged, except those whose text mentions a closed socket,
      // which are dropped silently.
      if (e.toString() == null || !e.toString().contains("java.net.SocketException: Socket closed")) {
        LoggerCategory.TEST.error("Ugga",e);
      }
    }
  }
}
