// Stand-in for the platform's failure whose message is shown to the user as it is.
package com.elnovio.pl.web.controller;

public class UserDisplayableException extends RuntimeException {
  public UserDisplayableException(String message) {
    super(message);
  }
}
