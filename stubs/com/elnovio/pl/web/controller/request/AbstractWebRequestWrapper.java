// Stand-in for the platform's base of request wrappers.
package com.elnovio.pl.web.controller.request;

public abstract class AbstractWebRequestWrapper implements WebRequestWrapper {
  public boolean hasParameter(String key) {
    return getParameterValue(key) != null;
  }
}
