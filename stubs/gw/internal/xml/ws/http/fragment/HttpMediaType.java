// Stand-in for the platform's media type of an HTTP header (type/subtype; parameters).
package gw.internal.xml.ws.http.fragment;

import java.util.List;

public class HttpMediaType extends HttpFragment {
  private final HttpToken _type;
  private final HttpToken _subtype;
  private final List<HttpParameter> _parameters;

  public HttpMediaType(HttpToken type, HttpToken subtype, List<HttpParameter> parameters) {
    _type = type;
    _subtype = subtype;
    _parameters = parameters;
  }

  public HttpToken getType() {
    return _type;
  }

  public HttpToken getSubtype() {
    return _subtype;
  }

  public List<HttpParameter> getParameters() {
    return _parameters;
  }
}
