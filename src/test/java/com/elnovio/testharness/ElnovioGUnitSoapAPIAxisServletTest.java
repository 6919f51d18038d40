package com.elnovio.testharness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elnovio.pl.system.webservices.axis.SOAPTypeResolver;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.xml.namespace.QName;

import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.encoding.XMLType;
import org.junit.Test;

/**
 * The stand-in web application on Jetty serves the test harness's SOAP API servlet at /gunit/*: its first request
 * publishes the Java RPC API on the Axis engine it shares with the platform's SOAP servlet, and a WSDL request is
 * answered with the API's WSDL; the test harness API there answers a call.
 */
public class ElnovioGUnitSoapAPIAxisServletTest {
  @Test
  public void answersTheWsdlOfTheJavaRpcApi() throws Exception {
    TestGWServerJettyServer server = new TestGWServerJettyServer();
    // Shut down in the finally block, so the server stops even when an assertion fails.
    server.start();
    try {
      // The ?wsdl query makes the servlet answer with the WSDL instead of treating the request as
      // a SOAP call.
      HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + server.getPort()
          + "/px/gunit/IJavaRpcAPI?wsdl").openConnection();
      assertEquals(200, connection.getResponseCode());
      String wsdl;
      try (InputStream in = connection.getInputStream()) {
        wsdl = new String(in.readAllBytes(), StandardCharsets.UTF_8);
      }
      // The WSDL's target namespace is the API namespace of SOAPTypeResolver.
      assertTrue(wsdl, wsdl.contains("<wsdl:definitions targetNamespace=\"" + SOAPTypeResolver.getAPINamespace() + "\""));
      assertTrue(wsdl, wsdl.contains("<wsdl:portType name=\"IJavaRpcAPI\">"));

      // the test harness API (TestHarnessImpl, deployed in the web app's server-config.wsdd) answers a SOAP call
      Call call = (Call) new Service().createCall();
      call.setTargetEndpointAddress(new URL("http://localhost:" + server.getPort() + "/px/gunit/ITestHarnessAPI"));
      // The operation is named in the same API namespace as the WSDL.
      call.setOperationName(new QName(SOAPTypeResolver.getAPINamespace(), "getRunlevel"));
      call.setReturnType(XMLType.XSD_STRING);
      // The runlevel comes back as the string GW_MULTIUSER.
      assertEquals("GW_MULTIUSER", call.invoke(new Object[0]));
    } finally {
      server.shutdown();
    }
  }
}
