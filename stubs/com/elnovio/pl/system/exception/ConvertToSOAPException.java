// Stand-in for the platform's exceptions that have a web service fault of their own.
package com.elnovio.pl.system.exception;

import gw.api.webservice.exception.SOAPException;

public interface ConvertToSOAPException {
  SOAPException convertToSOAPException();
}
