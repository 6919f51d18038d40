// Stand-in for the platform's WSDL publisher: publishes an RPC web service API on an Axis engine, which then
// answers its WSDL (<service URL>?wsdl) and its SOAP calls. The service is named after the API interface and
// offers the interface's methods, carried out by a new instance of the implementation class for each call.
package com.elnovio.pl.system.webservices.wsdl;

import java.lang.reflect.Method;
import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.axis.AxisEngine;
import org.apache.axis.ConfigurationException;
import org.apache.axis.WSDDEngineConfiguration;
import org.apache.axis.deployment.wsdd.WSDDConstants;
import org.apache.axis.deployment.wsdd.WSDDService;
import org.apache.axis.description.JavaServiceDesc;
import org.apache.axis.providers.java.JavaProvider;

public class WSDL {
  private final Class<?> _api;
  private final Class<?> _implementation;
  private final String _namespace;

  public WSDL(Class<?> api, Class<?> implementation, String namespace) {
    _api = api;
    _implementation = implementation;
    _namespace = namespace;
  }

  public void publish(AxisEngine engine) throws ConfigurationException {
    Set<String> methods = new LinkedHashSet<String>();
    for (Method method : _api.getMethods()) {
      methods.add(method.getName());
    }
    WSDDService service = new WSDDService();
    service.setName(_api.getSimpleName());
    service.setProviderQName(WSDDConstants.QNAME_JAVARPC_PROVIDER);
    service.setParameter(JavaProvider.OPTION_CLASSNAME, _implementation.getName());
    service.setParameter(JavaProvider.OPTION_ALLOWEDMETHODS, String.join(" ", methods));
    service.setParameter(JavaProvider.OPTION_WSDL_TARGETNAMESPACE, _namespace);
    service.getServiceDesc().setDefaultNamespace(_namespace);
    // the WSDL describes the API; the implementation class carries out the calls
    ((JavaServiceDesc) service.getServiceDesc()).setImplClass(_api);
    ((WSDDEngineConfiguration) engine.getConfig()).getDeployment().deployService(service);
  }
}
