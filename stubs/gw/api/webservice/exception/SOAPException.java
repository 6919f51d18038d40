// Stand-in for the platform's fault of its web services, a remote exception.
package gw.api.webservice.exception;

import java.rmi.RemoteException;

public class SOAPException extends RemoteException {
  public SOAPException(String message) {
    super(message);
  }

  /** This fault with the given cause. */
  public SOAPException withCause(Throwable cause) {
    detail = cause;
    return this;
  }
}
