// Stand-in for the platform's result of validating an entity: its error messages.
package gw.api.validation;

import java.util.ArrayList;
import java.util.List;

public class ValidationResult {
  private final List<String> _errors = new ArrayList<String>();

  public void addError(String message) {
    _errors.add(message);
  }

  public boolean hasErrors() {
    return !_errors.isEmpty();
  }

  public List<String> getErrors() {
    return _errors;
  }
}
