/*
 * Fakes an HTTP servlet request for lifecycle-step tests: the constructor fixes the request URI,
 * setParamValue fills a parameter map, and getParameter and getParameterValues read from it.
 */
package com.elnovio.pl.web.controller.lifecycle;

import com.elnovio.pl.web.GWTestHttpServletRequest;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

public class WebLifecycleStepHttpRequestMock extends GWTestHttpServletRequest
{

  private String _uri;
  /**
   * Holds one value per key, so calling setParamValue again with the same key replaces the earlier
   * value.
   */
  private Map _params = new HashMap();

  public WebLifecycleStepHttpRequestMock( String uri )
  {
    _uri = uri;
  }

  public void setParamValue( String key, String value )
  {
    _params.put( key, value );
  }

  public String getRequestURI()
  {
    return _uri;
  }

  public String getParameter( String s )
  {
    return (String) _params.get( s );
  }

  public Enumeration getParameterNames()
  {
    return null;
  }

  /**
   * Wraps the single stored value in a one-element array, or gives an empty array (not null) when
   * the key was never set.
   */
  public String[] getParameterValues( String s )
  {
    final String parameter = getParameter( s );
    return parameter == null ? new String[0] : new String[] {parameter};
  }

  public Map getParameterMap()
  {
    return null;
  }
}
