// Stand-in for the platform's token or quoted string of an HTTP header value.
package gw.internal.xml.ws.http.fragment;

public class HttpTokenOrQuotedString extends HttpFragment {
  private final String _text;

  public HttpTokenOrQuotedString(String text) {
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
