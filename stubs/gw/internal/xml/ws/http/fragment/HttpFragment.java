// Stand-in for the platform's piece of an HTTP header value.
package gw.internal.xml.ws.http.fragment;

public abstract class HttpFragment {
}
