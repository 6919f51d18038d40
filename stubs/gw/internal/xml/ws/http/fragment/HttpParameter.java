// Stand-in for the platform's parameter (attribute=value) of an HTTP header value.
package gw.internal.xml.ws.http.fragment;

public class HttpParameter extends HttpFragment {
  private final HttpToken _attribute;
  private final HttpTokenOrQuotedString _value;

  public HttpParameter(HttpToken attribute, HttpTokenOrQuotedString value) {
    _attribute = attribute;
    _value = value;
  }

  public HttpToken getAttribute() {
    return _attribute;
  }

  public HttpTokenOrQuotedString getValue() {
    return _value;
  }

  @Override
  public String toString() {
    return _attribute + "=" + _value;
  }
}
