// Stand-in for the platform's failure to convert a CSV data file into XML.
package com.elnovio.pl.system.exception;

public class CsvToXmlException extends Exception {
  public CsvToXmlException(String message) {
    super(message);
  }
}
