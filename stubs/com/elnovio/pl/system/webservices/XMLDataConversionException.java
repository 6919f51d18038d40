// Stand-in for the platform's failure to convert data to or from XML.
package com.elnovio.pl.system.webservices;

public class XMLDataConversionException extends Exception {
  public XMLDataConversionException(String message) {
    super(message);
  }
}
