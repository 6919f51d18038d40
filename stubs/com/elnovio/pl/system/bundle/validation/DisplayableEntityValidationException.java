// Stand-in for the platform's failure of a bundle commit on entity validation.
package com.elnovio.pl.system.bundle.validation;

public class DisplayableEntityValidationException extends RuntimeException {
  public DisplayableEntityValidationException(String message) {
    super(message);
  }
}
