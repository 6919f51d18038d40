// Stand-in for the platform's web service fault of a failure in the server.
package gw.api.webservice.exception;

public class SOAPServerException extends SOAPException {
  public SOAPServerException(String message) {
    super(message);
  }
}
