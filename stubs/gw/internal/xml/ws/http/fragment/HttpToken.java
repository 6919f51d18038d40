// Stand-in for the platform's token of an HTTP header value.
package gw.internal.xml.ws.http.fragment;

public class HttpToken extends HttpFragment {
  private final String _text;

  public HttpToken(String text) {
    _text = text;
  }

  public String getText() {
    return _text;
  }

  @Override
  public String toString() {
    return _text;
  }
}
