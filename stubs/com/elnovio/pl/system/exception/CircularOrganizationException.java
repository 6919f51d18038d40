// Stand-in for the platform's failure of an organization that would become its own ancestor.
package com.elnovio.pl.system.exception;

public class CircularOrganizationException extends RuntimeException {
  public CircularOrganizationException(String message) {
    super(message);
  }
}
