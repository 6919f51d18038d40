/*
 * Serializable message naming a class, a method and its arguments; NodeControllerServlet reads it
 * from a request body and picks the method by name and argument count.
 */
package gw.testharness.clustering;

import java.io.Serializable;

public class InvokeMethodRequest implements Serializable {
  private String _clazz;
  private String _method;
  private Serializable[] _args;

  public InvokeMethodRequest(String clazz, String method, Serializable[] args) {
    _clazz = clazz;
    _method = method;
    _args = args;
  }

  public String getClazz() {
    return _clazz;
  }

  public String getMethod() {
    return _method;
  }

  public Serializable[] getArgs() {
    return _args;
  }
}
