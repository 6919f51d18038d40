package com.elnovio.commons.smoketest.validation;

import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * Checks HTML that the server sent.
 */
public interface Validator {

  ValidationResult validate();

  /**
   * The problems found; none means the HTML is valid.
   */
  final class ValidationResult {
    private final List<String> _errors;

    public ValidationResult(List<String> errors) {
      // The copy keeps later changes to the caller's list out of the result. ImmutableList.copyOf
      // throws on null entries.
      _errors = ImmutableList.copyOf(errors);
    }

    public boolean isValid() {
      return _errors.isEmpty();
    }

    /**
     * Appends one line per problem.
     */
    public void appendTo(StringBuilder builder) {
      for (String error : _errors) {
        builder.append(error).append('\n');
      }
    }

    @Override
    public String toString() {
      StringBuilder builder = new StringBuilder();
      // Gives the same lines as appendTo, or an empty string when the HTML is valid.
      appendTo(builder);
      return builder.toString();
    }
  }
}
