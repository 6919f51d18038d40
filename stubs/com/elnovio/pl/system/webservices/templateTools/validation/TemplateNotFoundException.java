// Stand-in for the platform's failure to find a template by name.
package com.elnovio.pl.system.webservices.templateTools.validation;

public class TemplateNotFoundException extends RuntimeException {
  public TemplateNotFoundException(String message) {
    super(message);
  }
}
