// Stand-in for the platform's web-service fault: the server is not in a state that allows the request.
package gw.api.webservice.exception;

public class ServerStateException extends SOAPException {
  public ServerStateException(String message) {
    super(message);
  }
}
